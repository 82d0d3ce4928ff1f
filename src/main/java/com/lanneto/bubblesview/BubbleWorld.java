package com.lanneto.bubblesview;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.lanneto.glkit.Point;
import com.lanneto.glkit.Rect;
import com.lanneto.glkit.Vector;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubbles' physics, on Box2D: bubbles fall under gravity into boxes that
 * hold them, touches push them away. Positions and sizes are in view pixels;
 * the world measures them times its scale.
 */
public class BubbleWorld {

	private static final float FRICTION = 0.3f;
	private static final float RESTITUTION = 0.2f;

	private final float scale;
	private final World world;
	private final List<Bubble> bubbles = new ArrayList<Bubble>();
	private Body groundBody;
	private float groundY;

	public BubbleWorld(float scale, Vector gravity) {
		this.scale = scale;
		this.world = new World(new Vector2(gravity.dx * scale, gravity.dy * scale), true);
	}

	public void addCollisionBox(Rect rect) {
		addCollisionBox(rect, false);
	}

	/**
	 * A fixed box; the ground box is the one that can later be lowered.
	 */
	public void addCollisionBox(Rect rect, boolean ground) {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.StaticBody;
		def.position.set((rect.origin.x + rect.size.width / 2) * scale, (rect.origin.y + rect.size.height / 2) * scale);
		Body body = world.createBody(def);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(rect.size.width / 2 * scale, rect.size.height / 2 * scale);
		body.createFixture(shape, 0);
		shape.dispose();
		if (ground) {
			groundBody = body;
			groundY = def.position.y;
		}
	}

	public Bubble addBubble(float x, float y, float radius, int amount, float density, int color) {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.position.set(x * scale, y * scale);
		Body body = world.createBody(def);
		CircleShape shape = new CircleShape();
		shape.setRadius(radius * scale);
		FixtureDef fixture = new FixtureDef();
		fixture.shape = shape;
		fixture.density = density;
		fixture.friction = FRICTION;
		fixture.restitution = RESTITUTION;
		body.createFixture(fixture);
		shape.dispose();
		Bubble bubble = new Bubble(body, scale, amount, color);
		bubbles.add(bubble);
		return bubble;
	}

	public Iterable<Bubble> getBubbles() {
		return bubbles;
	}

	/** Lowers the ground by the given number of pixels from where it was set. */
	public void offsetGroundBodyY(float offset) {
		if (groundBody != null) {
			groundBody.setTransform(groundBody.getPosition().x, groundY + offset * scale, 0);
		}
	}

	/**
	 * Pushes the bubbles within the radius of a point away from it, the closer
	 * the harder.
	 */
	public void performImpulse(Point point, float force, float radius) {
		Vector2 center = new Vector2(point.x * scale, point.y * scale);
		float reach = radius * scale;
		for (Bubble bubble : bubbles) {
			Body body = bubble.getBody();
			Vector2 away = body.getPosition().cpy().sub(center);
			float distance = away.len();
			if (distance < reach && distance > 0) {
				away.nor().scl(force * scale * (1 - distance / reach));
				body.applyLinearImpulse(away, body.getWorldCenter(), true);
			}
		}
	}

	public void setGravity(Vector gravity) {
		world.setGravity(new Vector2(gravity.dx * scale, gravity.dy * scale));
	}

	public void update(float deltaTime, int velocityIterations, int positionIterations) {
		world.step(deltaTime, velocityIterations, positionIterations);
	}
}
