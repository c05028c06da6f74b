/*
 * Animates points along the twelve edges of a cube, plus one core point, drifting over a 151x179
 * wall grid while spinning on three axes. update moves the position and advances the angles.
 * render builds a rotation-and-scale matrix from the sine table, transforms and depth-sorts the
 * vertices, projects them and draws one image per vertex. It also records the screen bounding box
 * and sets a collision flag that takeCollided reads and clears. Arithmetic goes through Fixed, and
 * sine repeats every 1024 angle units.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpinningModel{

	private Vertex[] vertices;
	/**
	 * Uniform scale applied after rotation; scaleForLevel recomputes it from the same base.
	 */
	private long scale;
	/**
	 * Angles run 0..1023 and are used as sine arguments; spins are per-update increments of 0..4.
	 */
	private int angleA, angleB, angleC, spinA, spinB, spinC, posX, posY;
	/**
	 * Screen bounding box of the most recent render, reset at the start of each render.
	 */
	public int minX,minY, maxX,maxY;
	/**
	 * Per-update movement from randomStep, each in -4..-1 or 1..4.
	 */
	private int stepX, stepY;
	/**
	 * Reused 3x3 buffers for the matrix products built in render.
	 */
	private long[][] combinedMatrix, tempMatrixA, tempMatrixB;

	private boolean collided;

	/**
	 * sine reads only indices 0 through 256: the first quarter turn directly and the others
	 * mirrored.
	 */
	private int[] sineTable = new int[]{0,401,804,1205,1608,2009,2411,2813,3215,3616,4018,4419,4820,5221,5622,6022,6423,6823,7223,
	7622,8022,8420,8819,9217,9615,10013,10410,10807,11203,11599,11994,12390,12785,13179,13572,13966,14358,14750,15141,15533,15923,
	16312,16702,17090,17478,17866,18252,18638,19023,19408,19791,20174,20557,20938,21319,21698,22077,22456,22833,23209,23585,23960,
	24333,24706,25078,25449,25820,26189,26557,26924,27290,27655,28019,28382,28744,29105,29465,29823,30180,30537,30892,31246,31599,
	31951,32301,32650,32998,33346,33691,34035,34378,34720,35060,35400,35737,36073,36409,36742,37075,37406,37735,38063,38389,38714,
	39038,39360,39682,40001,40319,40634,40949,41262,41574,41884,42193,42500,42805,43108,43411,43711,44010,44307,44603,44896,45189,
	45479,45767,46054,46339,46623,46905,47185,47463,47739,48014,48286,48558,48826,49094,49359,49623,49885,50144,50402,50659,50912,
	51165,51415,51663,51910,52154,52397,52637,52876,53112,53347,53580,53810,54038,54265,54489,54712,54932,55150,55367,55581,55793,
	56002,56210,56416,56620,56821,57020,57217,57413,57605,57796,57984,58170,58354,58537,58716,58894,59069,59242,59413,59581,59748,
	59912,60073,60233,60391,60545,60699,60849,60997,61143,61287,61427,61566,61703,61838,61969,62099,62226,62351,62474,62595,62713,
	62828,62941,63052,63160,63266,63370,63471,63570,63667,63760,63852,63942,64029,64113,64195,64275,64352,64427,64500,64569,64637,
	64702,64764,64825,64882,64938,64991,65041,65090,65135,65178,65219,65257,65293,65326,65357,65385,65411,65434,65455,65474,65490,
	65503,65514,65523,65529,65533,65536};
	/**
	 * Index 0 is drawn for shell vertices and index 1 for the core; if loading throws they stay
	 * null.
	 */
	private Image[] images;
	private Random random;
	public SpinningModel(){
		int v = 0;
		posY = 24;
		posX = 24;
		combinedMatrix = new long[3][3];
		tempMatrixA = new long[3][3];
		tempMatrixB = new long[3][3];
		random = new Random();
		images = new Image[2];
		try{

		images[0] = ResourceLoader.getInstance().images[6];
		images[1] = ResourceLoader.getInstance().images[7];
		}catch (Exception e){}

		// 16 points on the z=-2 rim, 16 on the z=2 rim, 12 on the vertical edges and one core;
		// render and sortVertices loop exactly 45 times, so the count must match.
		vertices = new Vertex[45];

		//top
		vertices[v++] = new Vertex(-2,-2,-2,(byte)0);
		vertices[v++] = new Vertex(-1,-2,-2,(byte)0);
		vertices[v++] = new Vertex(0,-2,-2,(byte)0);
		vertices[v++] = new Vertex(1,-2,-2,(byte)0);
		vertices[v++] = new Vertex(2,-2,-2,(byte)0);

		vertices[v++] = new Vertex(-2,2,-2,(byte)0);
		vertices[v++] = new Vertex(-1,2,-2,(byte)0);
		vertices[v++] = new Vertex(0,2,-2,(byte)0);
		vertices[v++] = new Vertex(1,2,-2,(byte)0);
		vertices[v++] = new Vertex(2,2,-2,(byte)0);

		vertices[v++] = new Vertex(-2,-1,-2,(byte)0);
		vertices[v++] = new Vertex(-2,0,-2,(byte)0);
		vertices[v++] = new Vertex(-2,1,-2,(byte)0);

		vertices[v++] = new Vertex(2,-1,-2,(byte)0);
		vertices[v++] = new Vertex(2,0,-2,(byte)0);
		vertices[v++] = new Vertex(2,1,-2,(byte)0);

		//bottom
		vertices[v++] = new Vertex(-2,-2,2,(byte)0);
		vertices[v++] = new Vertex(-1,-2,2,(byte)0);
		vertices[v++] = new Vertex(0,-2,2,(byte)0);
		vertices[v++] = new Vertex(1,-2,2,(byte)0);
		vertices[v++] = new Vertex(2,-2,2,(byte)0);

		vertices[v++] = new Vertex(-2,2,2,(byte)0);
		vertices[v++] = new Vertex(-1,2,2,(byte)0);
		vertices[v++] = new Vertex(0,2,2,(byte)0);
		vertices[v++] = new Vertex(1,2,2,(byte)0);
		vertices[v++] = new Vertex(2,2,2,(byte)0);

		vertices[v++] = new Vertex(-2,-1,2,(byte)0);
		vertices[v++] = new Vertex(-2,0,2,(byte)0);
		vertices[v++] = new Vertex(-2,1,2,(byte)0);

		vertices[v++] = new Vertex(2,-1,2,(byte)0);
		vertices[v++] = new Vertex(2,0,2,(byte)0);
		vertices[v++] = new Vertex(2,1,2,(byte)0);

		//sides
		vertices[v++] = new Vertex(-2,-2,-1,(byte)0);
		vertices[v++] = new Vertex(-2,-2,0,(byte)0);
		vertices[v++] = new Vertex(-2,-2,1,(byte)0);

		vertices[v++] = new Vertex(-2,2,-1,(byte)0);
		vertices[v++] = new Vertex(-2,2,0,(byte)0);
		vertices[v++] = new Vertex(-2,2,1,(byte)0);

		vertices[v++] = new Vertex(2,-2,-1,(byte)0);
		vertices[v++] = new Vertex(2,-2,0,(byte)0);
		vertices[v++] = new Vertex(2,-2,1,(byte)0);

		vertices[v++] = new Vertex(2,2,-1,(byte)0);
		vertices[v++] = new Vertex(2,2,0,(byte)0);
		vertices[v++] = new Vertex(2,2,1,(byte)0);

		//core
		vertices[v++] = new Vertex(0,0,0,(byte)1);

		scale = Fixed.computeScaled(1,0,5000);

		spinA = randomSpeed();
		spinB = randomSpeed();
		spinC = randomSpeed();

		angleC = angleB = angleA = 0;
	}

	/**
	 * abs(nextInt)%100 is 0..99 and dividing by 20 gives 0..4, e.g. 73 gives 3; a 0 leaves that
	 * axis still.
	 */
	private int randomSpeed(){
		return (Math.abs(random.nextInt()) % 100) / 20;
	}

	private int randomStep(Random random){
		int result;
		int sign;
		if(Math.abs(random.nextInt() % 2) == 0){
			sign = 1;
		}else{
			sign = -1;
		}
		// nextInt()%4 is -3..3, so +1 and abs give 0..4; e.g. a remainder of -1 gives 0, which the
		// next line turns into 1, so a step is never zero.
		result = Math.abs(random.nextInt() % 4 + 1) * sign;
		if(result == 0) result++;
		return result;
	}

	/**
	 * walls is 151 wide and 179 rows, with 0 meaning free. The search starts at cell (0,0); if
	 * that is free, the loop never runs and posX/posY stay as they were. Otherwise random cells
	 * are tried, with posX/posY following each try, until a free one is found. New steps are drawn
	 * in either case.
	 */
	public void placeAt(byte[] walls){
		int x = 0;
		int y = 0;
		while(walls[x+(y*151)] != 0){
			x = posX = Math.abs(random.nextInt() % 151);
			y = posY = Math.abs(random.nextInt() % 179);
		}
		stepX = randomStep(random);
		stepY = randomStep(random);
	}

	/**
	 * With follow true the position is kept and only the angles advance. Otherwise the step and
	 * all three spins are rerolled until the move stays inside the grid and, when walls is given,
	 * lands on a zero cell.
	 */
	public void update(byte[] walls, boolean follow){
		int tries;
		if(!follow){
			if(walls == null){
				while(posX+stepX < 0 || posX+stepX >= 151 || posY+stepY < 0 || posY+stepY >= 179){
					stepX = randomStep(random);
					stepY = randomStep(random);
					spinA = randomSpeed();
					spinB = randomSpeed();
					spinC = randomSpeed();
				}

				posX += stepX;
				posY += stepY;
			}else{
				// After 10000 rejections every further rejection also relocates through placeAt,
				// so retries continue from a new free cell.
				tries = 10000;
				while(posX+stepX < 0 || posX+stepX >= 151 || posY+stepY < 0 || posY+stepY >= 179 || walls[posX+stepX+((posY+stepY)*151)] != 0){
					stepX = randomStep(random);
					stepY = randomStep(random);
					spinA = randomSpeed();
					spinB = randomSpeed();
					spinC = randomSpeed();
					// after too many failed steps, jump to a new free spot
					if(--tries < 0) placeAt(walls);
				}

				posX += stepX;
				posY += stepY;
			}
		}

		// Modulo 1024 keeps each angle within the range sine accepts.
		angleA = (angleA + spinA) % 1024;
		angleB = (angleB + spinB) % 1024;
		angleC = (angleC + spinC) % 1024;
	}

	// sine of a 0..1023 angle, built from a quarter-wave table
	public long sine(int a){
		long result;
		if(a < 256){
			result = sineTable[a];
		}else if(a < 512){
			result = sineTable[512-a];
		}else if(a < 768){
			result = -sineTable[a -512];
		}else{
			result = -sineTable[1024 - a];
		}
		return result;
	}

	public void render(Graphics canvas, byte[] walls){
		int i,t;
		Vertex v;
		long one = Fixed.computeScaled(1,1,0);
		collided = false;

		long sinA = sine(angleA);
		long sinB = sine(angleB);
		long sinC = sine(angleC);

		// Cosine is the sine a quarter turn (256 units) ahead, wrapped; e.g. angle 900 reads
		// sine(132).
		long cosA = sine((angleA + 256) % 1024);
		long cosB = sine((angleB + 256) % 1024);
		long cosC = sine((angleC + 256) % 1024);
		// Inverted bounds so the first projected vertex sets all four.
		maxY = 0;
		maxX = 0;
		minX = 151;
		minY = 179;

		long[][] rotationZ = {{cosC,-sinC,0},
							{sinC,cosC,0},
							{0,0,one}};

		long[][] rotationY = {{cosB,0,-sinB},
							{0,one,0},
							{sinB,0,cosB}};


		long[][] rotationX = {{one,0,0},
							  {0,cosA,-sinA},
							  {0,sinA,cosA}};

		long[][] scalar = {{scale,0,0},{0,scale,0},{0,0,scale}};

		// The product is Z times Y, then times X, then times the scale matrix, built through the
		// reused buffers; changing this order changes which axis turns first.
		for(i = 0; i < 3;i++){
			for(t = 0; t < 3;t++){
				tempMatrixA[i][t] = Fixed.multiply(rotationZ[i][0],rotationY[0][t])
								+Fixed.multiply(rotationZ[i][1],rotationY[1][t])
								+Fixed.multiply(rotationZ[i][2],rotationY[2][t]);
			}
		}

		for(i = 0;i < 3;i++){
			for(t = 0; t < 3;t++){
				tempMatrixB[i][t] = Fixed.multiply(tempMatrixA[i][0],rotationX[0][t])
								+Fixed.multiply(tempMatrixA[i][1],rotationX[1][t])
								+Fixed.multiply(tempMatrixA[i][2],rotationX[2][t]);
			}
		}

		for(i = 0;i < 3;i++){
			for(t = 0; t < 3;t++){
				combinedMatrix[i][t] = Fixed.multiply(tempMatrixB[i][0],scalar[0][t])
								+Fixed.multiply(tempMatrixB[i][1],scalar[1][t])
								+Fixed.multiply(tempMatrixB[i][2],scalar[2][t]);
			}
		}

		// Each vertex is treated as a column vector: rotatedX is row 0 of combinedMatrix dotted
		// with (x,y,z), and likewise for Y and Z.
		for(i = 0;i < 45;i++){
			v = vertices[i];
			v.rotatedX = Fixed.multiply(v.x,combinedMatrix[0][0] )
							+ Fixed.multiply(v.y,combinedMatrix[0][1] )
							+ Fixed.multiply(v.z,combinedMatrix[0][2]);
			v.rotatedY = Fixed.multiply(v.x,combinedMatrix[1][0] )
							+ Fixed.multiply(v.y,combinedMatrix[1][1] )
							+ Fixed.multiply(v.z,combinedMatrix[1][2]);
			v.rotatedZ = Fixed.multiply(v.x,combinedMatrix[2][0] )
							+ Fixed.multiply(v.y,combinedMatrix[2][1] )
							+ Fixed.multiply(v.z,combinedMatrix[2][2]);
		}
		// Drawing in ascending rotatedZ lets higher-Z vertices paint over lower ones.
		sortVertices();
		for(i = 0;i < 45;i++){
			v = vertices[i];
			// The depth is shifted by 2 and the factor becomes computeScaled(1,0,5500) plus z/6,
			// all times 6, so projected offsets grow linearly with depth.
			long z = v.rotatedZ + Fixed.computeScaled(1,2,0);
			z = Fixed.multiply(Fixed.computeScaled(1,0,5500) + Fixed.divide(z,Fixed.computeScaled(1,6,0)),Fixed.computeScaled(1,6,0));
			// The +12 and +17 offsets are subtracted again in checkCollision to return to grid
			// coordinates.
			int screenX = Fixed.toInt(Fixed.multiply(v.rotatedX,z)) + posX + 12;
			int screenY = Fixed.toInt(Fixed.multiply(v.rotatedY,z)) + posY + 17;

			if(screenX < minX){
				minX = screenX;
			}
			if(screenX > maxX){
				maxX = screenX;
			}
			if(screenY < minY){
				minY = screenY;
			}
			if(screenY > maxY){
				maxY = screenY;
			}
			// The kind value selects the image: 0 for the shell, 1 for the core.
			canvas.drawImage(images[v.kind],screenX,screenY,Graphics.TOP | Graphics.LEFT);
			// Every vertex is tested, and one hit marks the whole frame as collided.
			checkCollision(screenX,screenY,walls);
		}
	}

	/**
	 * Removes the render offsets, then tests the edges of a 6x6 box at that corner against wall
	 * cells equal to 2. It checks the top and bottom rows over columns x1..x2-1, then the left and
	 * right columns over rows y1..y2-1. Out-of-range edges are clamped or skipped, and the first
	 * hit sets collided and returns.
	 */
	private void checkCollision(int x, int y, byte[] walls){
		int i;
		int x1 = x - 12;
		int y1 = y - 17;
		int x2 = x1 + 6;
		int y2 = y1 + 6;

		if(x1 < 0) x1 = 1;
		if(x2 >= 150) x2 = 149;

		if(y1 > 0 && y1 < 179){
			i = y1*151;
			// The parameter y is reused here as the column counter.
			for(y = x1; y < x2; y++){
				if(walls[i+y] == 2){
					collided = true;
					return;
				}
			}
		}

		if(y2 > 0 && y2 < 179){
			i = y2*151;
			for(y = x1; y < x2; y++){
				if(walls[i+y] == 2){
					collided = true;
					return;
				}
			}
		}

		// x1 and x2 are recomputed unclamped, so a column edge off the grid is skipped by the
		// range test instead of moved.
		x1 = x - 12;
		x2 = x1 + 6;
		if(y1 < 0) y1 = 1;
		if(y2 >= 178) y2 = 177;

		if(x1 > 0 && x1 < 151){
			i = y1*151 + x1;
			for(x = y1; x < y2; x++){
				if(walls[i] == 2){
					collided = true;
					return;
				}
				// One row down the 151-wide grid.
				i += 151;
			}
		}

		if(x2 > 0 && x2 < 151){
			i = y1*151 + x2;
			for(x = y1; x < y2; x++){
				if(walls[i] == 2){
					collided = true;
					return;
				}
				i += 151;
			}
		}
	}

	/**
	 * Selection sort by ascending rotatedZ: each pass finds the smallest remaining depth and swaps
	 * it into place, 44 passes for 45 vertices.
	 */
	private void sortVertices(){
			    int i, j, s;
    Vertex temp;
    long z;
    try{
    for (i = 0; i < 45-1; i++){
        s = i;
        z =  vertices[i].rotatedZ;
        for (j = i + 1; j < 45; j++){
            if ( vertices[j].rotatedZ  < z){
                s = j;
                z =  vertices[j].rotatedZ;
			}
		}
        if (s != i) {
			    temp = vertices[i];
    			vertices[i] = vertices[s];
    			vertices[s] = temp;
		}
    }
    } catch (Exception e){}
	}

	/**
	 * Read-and-clear, so a collision is reported once; render also clears the flag when it starts.
	 */
	public boolean takeCollided(){
		boolean result = collided;
		collided = false;
		return result;
	}

	public int getPosX(){
		return posX;
	}

	public int getPosY(){
		return posY;
	}

	/**
	 * Scale becomes base plus base times i/40, e.g. level 20 gives 1.5 times the base and level 40
	 * twice. Each call restarts from the base, so repeated calls do not compound.
	 */
	public void scaleForLevel(int i){
		scale = Fixed.computeScaled(1,0,5000);
		long a = Fixed.divide(Fixed.computeScaled(1,i,0), Fixed.computeScaled(1,40,0));
		a = Fixed.multiply(a,scale);
		scale += a;
	}


}
