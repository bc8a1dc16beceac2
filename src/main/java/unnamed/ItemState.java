package unnamed;

/**
 * The player's ship: a sprite with the play state the canvas keeps on it. The inherited type
 * holds the plane, which sets the bomb's damage.
 */
class ItemState extends Sprite {
	/** Lives left; at zero and below it counts the frames until game over. */
	protected int mode;
	/** Fire latch: set while a beam is up, cleared when the weapon must start fresh. */
	protected boolean paid;
	/** True while a bomb is going off. */
	protected boolean entered;
	/** Frames since the bomb went off. */
	protected int count;
	/** Bombs in stock. */
	protected int maxCount;

	ItemState(final DesertShootCanvas canvas) {
		super(canvas);
	}
}
