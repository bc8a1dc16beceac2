/*
 * Loads a map resource into two byte grids indexed [x][y], one for tile bytes and one for
 * collision bytes. readMapData reads a width byte and a height byte, skips two header bytes, then
 * reads alternating tile and collision bytes into flat arrays. The constructor copies these arrays
 * into the grids row by row.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

import com.bluetooth.midp.display.Image;
import javax.microedition.enhance.MIDPHelper;

public final class TileMap {
	public int frameCount = 0;
	public int scrollX = 0;
	public int scrollY = 0;
	public int offsetY;
	public int offsetX;
	public int scrollStep = 10;
	public int tileWidth = 16;
	public int tileHeight = 16;
	private int mapWidth;
	private int mapHeight;
	public byte[][] tileMap;
	public byte[][] collisionMap;
	private byte[] tileData;
	private byte[] collisionData;
	public static Image cachedImage = null;

	public TileMap(String mapName) {
		tileData = null;
		collisionData = null;

		try {
			InputStream in = MIDPHelper.getResourceAsStream(mapName);

			if (in != null) {
				readMapData(in);
				in.close();
			} else {
				System.out.println("Could not find map ");
			}

		} catch (IOException e) {
		}
		// Sizes are stored as unsigned bytes
		if (tileData[0] < 0)
			mapWidth = (tileData[0] & 0x7F) + 128;
		else {
			// Non-negative bytes are used as they are. A negative byte such as -56 took the branch
			// above, giving (-56 & 0x7F) + 128 = 72 + 128 = 200.
			mapWidth = tileData[0];
		}
		if (tileData[1] < 0)
			mapHeight = (tileData[1] & 0x7F) + 128;
		else {
			mapHeight = tileData[1];
		}

		tileMap = ((byte[][]) Array.newInstance(Byte.TYPE,
				new int[] { mapWidth, mapHeight }));
		collisionMap = ((byte[][]) Array.newInstance(
				Byte.TYPE, new int[] { mapWidth, mapHeight }));
		mapName.substring(0, mapName.length() - 4);
		int j;
		for (int i = 0; i < mapHeight; i++)
			for (j = 0; j < mapWidth; j++) {
				// tileData holds the two size bytes first, hence the + 2 that collisionData does
				// not need.
				tileMap[j][i] = tileData[(i * mapWidth + j + 2)];
				collisionMap[j][i] = collisionData[(i * mapWidth + j)];
			}
	}

	private void readMapData(InputStream in) {
		int count = 0;
		int mapWidth = 0;
		int mapHeight = 0;

		tileData = null;
		try {
			int datum;
			while ((datum = in.read()) != -1) {
				count++;
				if (count == 1)
					mapWidth = datum;
				else if (count == 2) {
					mapHeight = datum;
					// Sized for width × height tile bytes plus the two size bytes, which are
					// stored back at the front.
					tileData = new byte[mapWidth * mapHeight + 2];
					collisionData = new byte[mapHeight * mapWidth];
					tileData[0] = ((byte) mapWidth);
					tileData[1] = ((byte) mapHeight);
				} else if (count > 4 && count < (mapWidth * mapHeight << 1) + 5) {
					// Tile and collision bytes alternate after the header
					if (count % 2 == 1)
						tileData[((count - 5) / 2 + 2)] = ((byte) datum);
					else {
						// With width 2 and height 1, bytes 5 and 7 fill tileData[2] and [3], bytes
						// 6 and 8 fill collisionData[0] and [1], and any byte after 8 is ignored.
						collisionData[((count - 6) / 2)] = ((byte) datum);
					}
				}
			}
		} catch (IOException e) {
			System.out.println("ft");
		}
	}

	/**
	 * With offsetX at -1600 and 16-pixel tiles, scrollX is 10; with the default tile width of 16,
	 * scrollY is 20.
	 */
	protected final void updateScroll() {
		scrollX = -(offsetX / 10) / tileHeight;
		scrollY = -(-320 / tileWidth);
	}
}
