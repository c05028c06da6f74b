public class Vertex{

	public long x, y, z;
	public long rotatedX,rotatedY,rotatedZ;
	public int screenX, screenY;
	public byte kind;
	
	/**
	 * Each signed integer is stored as a sign plus a magnitude, so negative coordinates are given
	 * to Fixed.computeScaled as -1 and the absolute value.
	 */
	public Vertex(int x, int y, int z, byte vkind){
		if(x < 0){
			this.x = Fixed.computeScaled(-1,-x,0);
		}else{
			this.x = Fixed.computeScaled(1,x,0);
		}
		if(y < 0){
			this.y = Fixed.computeScaled(-1,-y,0);
		}else{
			this.y = Fixed.computeScaled(1,y,0);
		}
		if(z < 0){
			this.z = Fixed.computeScaled(-1,-z,0);
		}else{
			this.z = Fixed.computeScaled(1,z,0);
		}
		this.kind = vkind;
		screenY = 0;
		screenX = 0;
	}
}
