package com.lanneto.glkit;

/**
 * Each array slot plays two roles: a particle, and a list node whose listIndex names a particle.
 * The two need not be the same slot.
 */
public class Particle
{
	float[] pos1;
	float[] pos2;
	/**
	 * posD is pos2 minus pos1.
	 */
	float[] posD;
	public double time; // total time of particle
	public double ctr; // counter for how long particle has lived
	int interp;
	int fade;
	
	int listPrev; // index of previous particle in linked list
	int listNext; // index of next particle in linked list
	boolean listRemove; // whether this particle is marked for removal from the linked list
	int listIndex; // index of the particle this linked list node refers to
	int listStackAvail; // next available index in linked-list stack

	int stackAvail; // next available index in particle stack
	
	public Particle()
	{
		pos1 = new float[3];
		pos2 = new float[3];
		posD = new float[3];
	}
}
