package unnamed;

/**
 * The player's ship: a sprite with the play state the canvas keeps on it. The inherited type
 * holds the plane, which sets the bomb's damage.
 */
class ItemState extends Sprite {
	/** Lives left; at zero and below it counts the frames until game over. */
	protected int lives;
	/** Fire latch: set while a beam is up, cleared when the weapon must start fresh. */
	protected boolean fireLatched;
	/** True while a bomb is going off. */
	protected boolean bombActive;
	/** Frames since the bomb went off. */
	protected int bombFrames;
	/** Bombs in stock. */
	protected int bombs;

	ItemState(final DesertShootCanvas canvas) {
		super(canvas);
	}
}
