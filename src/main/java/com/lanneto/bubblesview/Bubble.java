package com.lanneto.bubblesview;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.lanneto.glkit.Point;

/**
 * A bubble of points: a round body of the bubble world, with the points it
 * stands for, its colour (a texture index) and how long it has lived.
 */
public class Bubble {

	private final Body body;
	private final float scale;
	private final int amount;
	private final int color;
	private double lifeTime;

	Bubble(Body body, float scale, int amount, int color) {
		this.body = body;
		this.scale = scale;
		this.amount = amount;
		this.color = color;
	}

	Body getBody() {
		return body;
	}

	private Fixture getFixture() {
		return body.getFixtureList().first();
	}

	/** The centre, in view pixels. */
	public Point getPosition() {
		Point point = new Point();
		getPositionInto(point);
		return point;
	}

	public void getPositionInto(Point point) {
		point.x = body.getPosition().x / scale;
		point.y = body.getPosition().y / scale;
	}

	/** The radius, in view pixels. */
	public float getRadius() {
		return getFixture().getShape().getRadius() / scale;
	}

	public void setRadius(float radius) {
		getFixture().getShape().setRadius(radius * scale);
		body.resetMassData();
	}

	public void setDensity(float density) {
		getFixture().setDensity(density);
		body.resetMassData();
	}

	public int getColor() {
		return color;
	}

	public int getAmount() {
		return amount;
	}

	public double getLifeTime() {
		return lifeTime;
	}

	public void addLifeTime(double time) {
		lifeTime += time;
	}
}
