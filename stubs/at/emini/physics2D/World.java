/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

import at.emini.physics2D.util.FXUtil;
import at.emini.physics2D.util.FXVector;
import at.emini.physics2D.util.PhysicsFileReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * Bodies, event areas and particle emitters. Each tick is one step of 0.05 s: dynamic bodies fall
 * and move, moving circles bounce off static rectangles, then the events fire.
 */
public class World {
	static final int STEPS_PER_SECOND = 20;
	/** Longest move, in pixels, between two collision checks. */
	private static final int MAX_MOVE = 4;

	private Body[] bodies = new Body[16];
	private int bodyCount;
	private ArrayList<Event> events = new ArrayList<>();
	private Vector<ParticleEmitter> particleEmitters = new Vector<>();
	// Level files hold no landscape or constraints, so both stay empty.
	private final Landscape landscape = new Landscape();
	private final Constraint[] constraints = new Constraint[0];
	private final FXVector gravity = new FXVector();
	private int dampingLateralFX;
	private PhysicsEventListener listener;

	public World() {
	}

	/**
	 * Takes over everything the given world holds.
	 */
	public World(World world) {
		bodies = Arrays.copyOf(world.bodies, world.bodies.length);
		bodyCount = world.bodyCount;
		events = new ArrayList<>(world.events);
		particleEmitters = new Vector<>(world.particleEmitters);
		gravity.assign(world.gravity);
		dampingLateralFX = world.dampingLateralFX;
		listener = world.listener;
	}

	/**
	 * The parts that a level places with a "PART X Y" line. In each of a part's lines the position
	 * (the first two numbers, or four for an event) is relative to X,Y. Every level starts with the
	 * frame, at 0,0: side walls, ceiling and the bottom sensor.
	 */
	private static final String[][] PARTS = {
		{ "frame", "body - 4 200 8 400 80", "body - 316 200 8 400 80", "body - 160 4 320 8 80",
			"event bottom 0 392 320 480" },
		{ "cup", "image red_plastic_cup 0 0 32 40", "body - -14 0 4 40 30", "body - 14 0 4 40 30",
			"body - 0 16 24 8 0", "event cup_inside -12 -20 12 12" },
		{ "fire", "body fire_burner1 0 0 30 16 50", "event death -15 -40 15 -8",
			"emitter fire_particle1 0 -8 0 -60 8 12" },
		{ "slime", "body slime1 0 0 40 16 0", "event slime -20 -17 20 -4",
			"emitter slime_particle1 0 8 0 40 6 20" },
		{ "pipe", "body sewer_pipe1 0 0 60 24 40", "emitter sewer_water_particle 30 0 20 60 8 20" },
		{ "bottle", "body brown_bottle1 0 0 16 40 40", "emitter beer_particle 0 -20 10 -40 8 20" } };

	/**
	 * Builds a world from a level file, a line each:
	 * <pre>
	 * body ID X Y W H ELASTICITY       a static rectangle centred on X,Y that the ball bounces off
	 * image ID X Y W H                 a static rectangle that neither collides nor triggers
	 * event ID X1 Y1 X2 Y2             an area from X1,Y1 to X2,Y2
	 * emitter ID X Y VX VY COUNT LIFE  COUNT particles moving at VX,VY px/s for LIFE steps
	 * PART X Y                         one of PARTS
	 * </pre>
	 * Sizes are in pixels. Each ID goes through userData.createNewUserData; "-" names none.
	 */
	public static World loadWorld(PhysicsFileReader reader, UserData userData) {
		ArrayList<String[]> lines = new ArrayList<>();
		place(lines, new String[] { "frame", "0", "0" });
		String[] words;
		while ((words = reader.nextLine()) != null)
			place(lines, words);
		World world = new World();
		for (int index = 0; index < lines.size(); index++) {
			words = lines.get(index);
			UserData data = userData.createNewUserData(words[1], index);
			int[] n = new int[words.length - 2];
			for (int i = 0; i < n.length; i++)
				n[i] = Integer.parseInt(words[i + 2]);
			switch (words[0]) {
			case "body":
			case "image":
				Shape shape = Shape.createRectangle(n[2], n[3]);
				shape.setUserData(data);
				Body body = new Body(n[0], n[1], shape, false);
				body.setDynamic(false);
				if (words[0].equals("image"))
					body.setInteracting(false);
				else
					shape.setElasticity(n[4]);
				world.addBody(body);
				break;
			case "event":
				world.events.add(new Event(data, n[0], n[1], n[2], n[3]));
				break;
			case "emitter":
				world.particleEmitters.add(new ParticleEmitter(data, n[0], n[1], n[2], n[3], n[4], n[5]));
				break;
			default:
				throw new IllegalArgumentException("Unknown level line: " + String.join(" ", words));
			}
		}
		return world;
	}

	/**
	 * Adds the line, or the lines of the part that it places.
	 */
	private static void place(ArrayList<String[]> lines, String[] words) {
		for (String[] part : PARTS) {
			if (!part[0].equals(words[0]))
				continue;
			int[] at = { Integer.parseInt(words[1]), Integer.parseInt(words[2]) };
			for (int i = 1; i < part.length; i++) {
				String[] line = part[i].split(" ");
				int relative = line[0].equals("event") ? 4 : 2;
				for (int j = 0; j < relative; j++)
					line[j + 2] = String.valueOf(Integer.parseInt(line[j + 2]) + at[j % 2]);
				lines.add(line);
			}
			return;
		}
		lines.add(words);
	}

	public void tick() {
		for (int i = 0; i < bodyCount; i++) {
			if (bodies[i].isDynamic())
				move(bodies[i]);
		}
		for (ParticleEmitter emitter : particleEmitters)
			emitter.tick();
		if (listener == null)
			return;
		// The listener may change the bodies, so it is handed a copy of the list.
		Body[] current = Arrays.copyOf(bodies, bodyCount);
		for (Event event : events) {
			for (Body body : current) {
				if (body.isDynamic() && body.isInteracting() && event.contains(body))
					listener.eventTriggered(event, body);
			}
		}
	}

	private void move(Body body) {
		FXVector velocity = body.velocity;
		if (body.gravityAffected) {
			velocity.xFX += gravity.xFX / STEPS_PER_SECOND;
			velocity.yFX += gravity.yFX / STEPS_PER_SECOND;
		}
		velocity.xFX -= (int) (((long) velocity.xFX * dampingLateralFX) >> FXUtil.DECIMAL);
		FXVector position = body.positionFX();
		double distance = Math.hypot(velocity.xFX, velocity.yFX) / STEPS_PER_SECOND;
		int parts = 1 + (int) (distance / FXUtil.toFX(MAX_MOVE));
		for (int part = 0; part < parts; part++) {
			position.xFX += velocity.xFX / (STEPS_PER_SECOND * parts);
			position.yFX += velocity.yFX / (STEPS_PER_SECOND * parts);
			if (!body.isInteracting() || !body.shape().isCircle())
				continue;
			for (int i = 0; i < bodyCount; i++) {
				Body other = bodies[i];
				if (!other.isDynamic() && other.isInteracting() && !other.shape().isCircle())
					bounce(body, other);
			}
		}
	}

	/**
	 * Pushes a circle out of a rectangle it overlaps and turns back the part of its velocity that
	 * points into it, scaled by both shapes' elasticity.
	 */
	private static void bounce(Body circle, Body rect) {
		FXVector position = circle.positionFX();
		double radius = FXUtil.toFX(circle.shape().radius);
		double minX = rect.getAABBMinXFX(), maxX = rect.getAABBMaxXFX();
		double minY = rect.getAABBMinYFX(), maxY = rect.getAABBMaxYFX();
		double dx = position.xFX - Math.max(minX, Math.min(maxX, position.xFX));
		double dy = position.yFX - Math.max(minY, Math.min(maxY, position.yFX));
		double distance = Math.hypot(dx, dy);
		if (distance >= radius)
			return;
		double nx, ny, depth;
		if (distance > 0) {
			nx = dx / distance;
			ny = dy / distance;
			depth = radius - distance;
		} else {
			// The centre is inside: it leaves through the nearest side.
			double[] gaps = { position.xFX - minX, maxX - position.xFX, position.yFX - minY, maxY - position.yFX };
			int side = 0;
			for (int i = 1; i < 4; i++) {
				if (gaps[i] < gaps[side])
					side = i;
			}
			nx = side == 0 ? -1 : side == 1 ? 1 : 0;
			ny = side == 2 ? -1 : side == 3 ? 1 : 0;
			depth = gaps[side] + radius;
		}
		position.xFX += (int) Math.round(nx * depth);
		position.yFX += (int) Math.round(ny * depth);
		FXVector velocity = circle.velocity;
		double into = velocity.xFX * nx + velocity.yFX * ny;
		if (into < 0) {
			double keep = 1 + circle.shape().elasticity * rect.shape().elasticity / 10000.0;
			velocity.xFX -= (int) Math.round(keep * into * nx);
			velocity.yFX -= (int) Math.round(keep * into * ny);
		}
	}

	/**
	 * Fixed-point pixels per second squared.
	 */
	public void setGravity(FXVector gravity) {
		this.gravity.assign(gravity);
	}

	/**
	 * The share (fixed point) of sideways speed lost each step.
	 */
	public void setDampingLateralFX(int dampingLateralFX) {
		this.dampingLateralFX = dampingLateralFX;
	}

	public void setPhysicsEventListener(PhysicsEventListener listener) {
		this.listener = listener;
	}

	public void addBody(Body body) {
		if (bodyCount == bodies.length)
			bodies = Arrays.copyOf(bodies, bodyCount * 2);
		bodies[bodyCount++] = body;
	}

	public void removeBody(Body body) {
		for (int i = 0; i < bodyCount; i++) {
			if (bodies[i] == body) {
				System.arraycopy(bodies, i + 1, bodies, i, bodyCount - i - 1);
				bodies[--bodyCount] = null;
				return;
			}
		}
	}

	public Body[] getBodies() {
		return bodies;
	}

	public int getBodyCount() {
		return bodyCount;
	}

	public int getBodyStartIndex() {
		return 0;
	}

	public int getBodyEndIndex() {
		return bodyCount;
	}

	public Landscape getLandscape() {
		return landscape;
	}

	public int getConstraintCount() {
		return constraints.length;
	}

	public Constraint[] getConstraints() {
		return constraints;
	}

	public Vector<ParticleEmitter> getParticleEmitters() {
		return particleEmitters;
	}
}
