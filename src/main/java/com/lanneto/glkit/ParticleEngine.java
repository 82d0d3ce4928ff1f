/*
 * Pools a fixed number of particles that travel from a start to an end position over a set
 * lifetime, and draws them with one cached shader program per interpolation and fade pair. Callers
 * add particles, call update each frame to advance counters and recycle expired ones, and call
 * draw to render live particles in insertion order. Each entry of the particles array serves three
 * roles linked only by stored indices: one particle's data, one cell of the free stack
 * (stackAvail, listStackAvail), and one node of the doubly linked active list.
 */
package com.lanneto.glkit;

import android.content.Context;
import android.opengl.Matrix;

import ca.telmefen.android.shoppers.sdm.R;

import java.util.HashMap;

public class ParticleEngine
{
	/**
	 * Indexed by InterpType values, so this order must match those constants.
	 */
	public final static int[] VertexShadersMap = { 
		R.raw.particle_vertex_linear,
		R.raw.particle_vertex_hermite,
		R.raw.particle_vertex_sinerp,
		R.raw.particle_vertex_coserp,
		R.raw.particle_vertex_boing,
		R.raw.particle_vertex_fireworks };

	/**
	 * Indexed by FadeType values in the same way.
	 */
	public final static int[] FragmentShadersMap = { 
		R.raw.particle_fragment_none,
		R.raw.particle_fragment_linear,
		R.raw.particle_fragment_from_half, 
		R.raw.particle_fragment_fireworks}; 
	private Context context;
	private Particle[] particles;
	private int capacity;
	/**
	 * Number of free cells. Cells 0 to stackTop - 1 each hold one free particle index and one free
	 * list node index.
	 */
	private int stackTop;
	/**
	 * Head and tail list node indices, both -1 while no particle is live.
	 */
	private int activeParticlesHead;
	private int activeParticlesTail;
	private Texture texture;
	private HashMap<Integer, ShaderProgram> shaderPrograms;
	private ShaderProgram currentShaderProgram;
	private VertexBuffer vbFull;
	/**
	 * Mode pair of currentShaderProgram, compared against each particle's pair to decide when a
	 * program switch is needed.
	 */
	private int currentInterpType;
	private int currentFadeType;
	/**
	 * Uniform locations of the current program, refreshed by useShaderProgram whenever the program
	 * changes.
	 */
	private int shaderLocPos;
	private int shaderLocPosD;
	private int shaderLocT;
	private float[] projectionMatrix = new float[16];

	public ParticleEngine(Context la, int maxParticles, Texture texture, float[] projectionMatrix)
	{
		// A maxParticles of zero or below is raised to 1 for both the capacity and the initial
		// free count.
		final int mp = maxParticles > 0 ? maxParticles : 1;
		this.context = la;
		this.capacity = maxParticles <= 0 ? 1 : maxParticles;
		this.particles = new Particle[this.capacity];
	
		if(projectionMatrix == null)
			Matrix.setIdentityM(this.projectionMatrix, 0);
		else
			System.arraycopy(projectionMatrix, 0, this.projectionMatrix, 0, this.projectionMatrix.length);
		
		this.shaderPrograms = new HashMap<Integer, ShaderProgram>();
		this.stackTop = mp;

		// The list stack is filled in reverse order so that list index 0 is on top
		Particle particle;
		for(int ii = 0; ii < this.capacity; ++ii)
		{
			particle = new Particle();
			this.particles[ii] = particle;
			particle.stackAvail = ii;
			// Example with capacity 4: cell 3 is popped first and yields particle 3 and list node
			// 0.
			particle.listStackAvail = this.capacity - 1 - ii;
		}
	
		this.activeParticlesHead = -1;
		this.activeParticlesTail = -1;
		this.texture = texture;
		// texture must be non-null. The buffer it returns for "full" is bound in draw and drawn
		// once per particle.
		this.vbFull = this.texture.findVertexBufferByName("full");
	}

	public void addFireworksForTime(double time, float origX, float origY,
			float origZ, float radius, int count)
	{
		if (count != 0)
		{
			// Spreads count particles evenly around a circle. A count of 4 gives deltaRad = pi/2,
			// so end points lie at 0, 90, 180 and 270 degrees, radius away from the origin in x
			// and y, with z unchanged. The count check avoids a division by zero.
			float deltaRad = (float)(2.0 * Math.PI / (float)(count));

			float rad = 0.0f;
			for (int i = 0; i < count; i++, rad += deltaRad)
			{
				addParticleForTime(time, origX, origY, origZ,
						(float)(origX + Math.cos(rad) * radius), (float)(origY + Math.sin(rad) * radius),
						origZ, InterpType.Fireworks, FadeType.Fireworks);
			}
		}
	}

	public void addParticleForTime(double time, float startX, float startY,
			float startZ, float endX, float endY, float endZ, int interp, int fade)
	{
		// When every cell is in use, the new particle is silently dropped.
		if(this.stackTop > 0)
		{
			// Popping a cell yields a free particle index. The cell's own entry is only a stack
			// slot, which is why the particle is fetched again by that index.
			Particle particle = this.particles[--this.stackTop];
			int particleIndex = particle.stackAvail;
			particle = this.particles[particleIndex];
			// A lifetime of zero or below becomes 0.1, so ctr / time in draw never divides by
			// zero.
			particle.time = time <= 0.0 ? 0.1 : time;
			particle.ctr = 0.0;
			particle.pos1[0] = startX;
			particle.pos1[1] = startY;
			particle.pos1[2] = startZ;
			particle.pos2[0] = endX;
			particle.pos2[1] = endY;
			particle.pos2[2] = endZ;
			particle.posD[0] = endX - startX;
			particle.posD[1] = endY - startY;
			particle.posD[2] = endZ - startZ;
			particle.interp = interp;
			particle.fade = fade;

			InterpType.Assert(interp);
			FadeType.Assert(fade);

			// Builds and caches a program for this mode pair when the pair differs from the
			// current one.
			if(currentShaderProgram == null || interp != currentInterpType || fade != currentFadeType)
				addShaderProgram(interp, fade);

			// After the decrement above, this is the same cell, which also supplies a free list
			// node.
			int listParticleIndex = this.particles[this.stackTop].listStackAvail;

			if(this.activeParticlesHead == -1)
				this.activeParticlesHead = listParticleIndex;

			this.particles[listParticleIndex].listIndex = particleIndex;

			// Appends at the tail so the list stays in insertion order.
			if(this.activeParticlesTail == -1)
				particles[listParticleIndex].listPrev = -1;
			
			else
			{
				this.particles[this.activeParticlesTail].listNext = listParticleIndex;
				this.particles[listParticleIndex].listPrev = this.activeParticlesTail;
			}

			this.particles[listParticleIndex].listNext = -1;
			this.particles[listParticleIndex].listRemove = false;
			this.activeParticlesTail = listParticleIndex;
		}
	}

	public ShaderProgram addShaderProgram(int interp, int fade)
    {
        ShaderProgram program;
        Integer included = buildKey(interp, fade);
        
        if (((program = shaderPrograms.get(included)) == null))
        {
            HashMap<String, Integer> attribs = new HashMap<String, Integer>();
            attribs.put("posAttrib", new Integer(0));
            attribs.put("texCoordAttrib", new Integer(1));

            // interp and fade index the shader maps directly, so values outside 0 to 5 or 0 to 3
            // throw ArrayIndexOutOfBoundsException.
            program = new ShaderProgram(context, VertexShadersMap[interp], FragmentShadersMap[fade], attribs);
            // The new program is bound before its uniforms are assigned. tex is texture unit 0,
            // and mvp is the projection matrix captured by the constructor.
            program.bind();

            program.addNameForUniform("mvp", "mvp");
            program.addNameForUniform("tex", "tex");

            program.setUniform1i("tex", 0);
            program.setUniformMatrix("mvp", projectionMatrix);
            
            shaderPrograms.put(included, program);
            
            currentShaderProgram = program;
            currentInterpType = interp;
            currentFadeType = fade;
            useShaderProgram(program);
        } 
        return program;
    }

	public Integer buildKey(int interp, int fade)
	{
		assert(interp >= 0 && interp < 65535) : "Invalid interpolation type value because it is too large.";
		assert(fade >= 0 && interp < 65535) : "Invalid fade type value because it is too large.";
		
		// Packs interp into the high 16 bits and fade into the low 16. Fireworks with Fireworks
		// gives 5 << 16 | 3 = 327683.
		return new Integer((interp<<16) | fade);
	}

	public void draw()
	{
		// No program exists until the first particle has been added, so nothing is drawn before
		// then.
		if(currentShaderProgram == null)
			return;
		// Program, texture and buffer are bound once. Per particle, only the uniforms change, and
		// drawWithoutBind issues the draw.
		currentShaderProgram.bind();
		this.texture.bind();
		this.vbFull.bind();

		for(int particleListIndex = this.activeParticlesHead; particleListIndex != -1; particleListIndex = this.particles[particleListIndex].listNext)
		{
			int particleIndex = this.particles[particleListIndex].listIndex;
			Particle particle = this.particles[particleIndex];
			float t;

			// The list is in insertion order, so consecutive particles sharing a pair, such as one
			// fireworks burst, need only one switch.
			if(particle.interp != this.currentInterpType || particle.fade != this.currentFadeType)
			{
				Integer included = buildKey(particle.interp, particle.fade);
				// Every pair in the list was cached when its particle was added, so this lookup
				// finds a program.
				this.currentShaderProgram = shaderPrograms.get(included);
				this.currentInterpType = particle.interp;
				this.currentFadeType = particle.fade;
				useShaderProgram(this.currentShaderProgram);
			}

			// update removes particles once ctr exceeds time, so t stays between 0 and 1. For
			// example, ctr 0.25 with time 1.0 gives t = 0.25.
			t = (float)(particle.ctr / particle.time);
			this.currentShaderProgram.setUniformLocation3fv(this.shaderLocPos, particle.pos1);
			this.currentShaderProgram.setUniformLocation3fv(this.shaderLocPosD, particle.posD);
			this.currentShaderProgram.setUniformLocation1f(this.shaderLocT, t);
			this.vbFull.drawWithoutBind();
		}
	}

	public void update(double deltaTime)
	{
		// Update all particles
		int numParticles = this.capacity - this.stackTop;

		// The first pass only advances counters and marks expired particles, so this walk never
		// runs into a node that has already been unlinked.
		for(int particleListIndex = this.activeParticlesHead; particleListIndex != -1; particleListIndex = particles[particleListIndex].listNext)
		{
			int particleIndex = this.particles[particleListIndex].listIndex;
			Particle particle = this.particles[particleIndex];

			particle.ctr += deltaTime;

			// The test is strictly greater, so a particle whose ctr equals time is drawn once more
			// with t = 1.
			if(particle.ctr > particle.time)
				particles[particleListIndex].listRemove = true;
		}

		for(int index = this.activeParticlesHead; index != -1;)
		{
			if(particles[index].listRemove)
			{
				if(particles[index].listPrev != -1)
					particles[particles[index].listPrev].listNext = particles[index].listNext;
				
				// temp keeps the next node so the walk can continue after this node is unlinked
				// and recycled.
				int temp = -1;

				if(particles[index].listNext != -1)
				{
					temp = particles[index].listNext;
					particles[particles[index].listNext].listPrev = particles[index].listPrev;
				}
				if(this.activeParticlesHead == index)
					this.activeParticlesHead = temp;
				
				if(this.activeParticlesTail == index)
					this.activeParticlesTail = particles[index].listPrev;
				
				// Pushes the particle index and its list node back onto the free stack as a pair.
				// The next add pops them together again.
				this.particles[this.stackTop].stackAvail = particles[index].listIndex;
				this.particles[this.stackTop].listStackAvail = index;
				this.stackTop++;
				numParticles--;
				index = temp;
			}
			else
				index = particles[index].listNext;
		}
	}
	
	/**
	 * Must run after every program change, because uniform locations belong to each program.
	 */
	public void useShaderProgram(ShaderProgram sp)
	{
		sp.bind();
		this.shaderLocPos = sp.getUniformLocation("pos");
		this.shaderLocPosD = sp.getUniformLocation("posD");
		this.shaderLocT = sp.getUniformLocation("t");
	}
}
