/*
 * Draws a wrapping 8-pixel tile map through an off-screen buffer. allocate must run before
 * setSource, because setSource fills the cache that allocate creates. setSource binds the map and
 * tile sheet, marks the cache stale and redraws. scrollTo wraps pixel coordinates into the map and
 * redraws, and paint copies the buffer to the screen. The buffer is a ring, and shiftX and shiftY
 * name the buffer column and row that hold the view's top-left tile. redraw compares each cell
 * with cache and repaints only the changed ones.
 */
package JalreRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileScroller {
    byte[] tiles;
    int tilesWide;
    int tilesHigh;
    Image tileImage;
    int tilesPerRow;
    Image buffer;
    Graphics bufferGraphics;
    byte[] cache;
    int cols;
    int rows;
    int tileOffsetX;
    int tileOffsetY;
    int shiftX;
    int shiftY;
    int scrollX;
    int scrollY;
    int width;
    int height;

    public void allocate(int w, int h) {
        this.scrollX = 0;
        this.scrollY = 0;
        this.width = w;
        this.height = h;
        // The spare column covers a partly scrolled tile. For example, width 176 gives 22 + 1 = 23
        // columns, and width 100 gives 12 + 2 = 14.
        this.cols = (w / 8) + (w % 8 == 0 ? 1 : 2);
        this.rows = (h / 8) + (h % 8 == 0 ? 1 : 2);
        this.cache = new byte[this.cols * this.rows];
        this.buffer = Image.createImage(this.cols * 8, this.rows * 8);
        this.bufferGraphics = this.buffer.getGraphics();
    }

    public void setSource(byte[] tiles, int tilesX, int tilesY, Image tileImg, int perRow) {
        this.tiles = tiles;
        this.tilesWide = tilesX;
        this.tilesHigh = tilesY;
        this.tileImage = tileImg;
        this.tilesPerRow = perRow;
        this.tileOffsetX = 0;
        this.tileOffsetY = 0;
        this.shiftX = 0;
        this.shiftY = 0;
        // Filling the cache with -1 means any cell whose tile byte differs gets drawn by the next
        // redraw.
        for (int i = 0; i < this.cache.length; i++) {
            this.cache[i] = -1;
        }
        redraw();
    }

    public void scrollTo(int x, int y) {
        // Brings x and y into the map's pixel range. For example, a 32-tile map is 256 pixels
        // wide, so x = -10 becomes 246.
        while (x < 0) {
            x += this.tilesWide * 8;
        }
        while (y < 0) {
            y += this.tilesHigh * 8;
        }
        while (x >= this.tilesWide * 8) {
            x -= this.tilesWide * 8;
        }
        while (y >= this.tilesHigh * 8) {
            y -= this.tilesHigh * 8;
        }
        this.scrollX = x;
        this.scrollY = y;
        this.tileOffsetX = x / 8;
        this.tileOffsetY = y / 8;
        // The tile column taken modulo cols gives its place in the ring. For example, x = 200 is
        // tile 25, and with 23 columns that gives shiftX 2.
        this.shiftX = (x / 8) % this.cols;
        this.shiftY = (y / 8) % this.rows;
        redraw();
    }

    public void redraw() {
        int pulse = 24 + (MathUtil.sin(InsectGame.frameCount >> 3) >> 6);
        this.bufferGraphics.setClip(0, 0, this.cols * 8, this.rows * 8);
        int cacheIdx = 0;
        // Buffer column 0 holds map column tileOffsetX + cols - shiftX, wrapped into the map. The
        // inner loop starts there.
        int tx = this.tileOffsetX + (this.cols - this.shiftX);
        int ty = this.tileOffsetY + (this.rows - this.shiftY);
        if (ty < 0) {
            ty += this.tilesHigh;
        }
        if (ty >= this.tilesHigh) {
            ty -= this.tilesHigh;
        }
        if (tx < 0) {
            tx += this.tilesWide;
        }
        if (tx >= this.tilesWide) {
            tx -= this.tilesWide;
        }
        for (int row = 0; row < this.rows; row++) {
            // From buffer row shiftY onward, ty drops back by rows so that those rows start again
            // at tileOffsetY.
            if (row == this.shiftY) {
                ty -= this.rows;
                if (ty < 0) {
                    ty += this.tilesHigh;
                }
            }
            int start = 0;
            int end = this.shiftX;
            // Segment 0 fills buffer columns 0 to shiftX - 1 with the tiles that wrapped off the
            // right. Segment 1 goes back cols tiles and fills columns shiftX to cols - 1 from
            // tileOffsetX. After that, tx is back at the row's start.
            for (int seg = 0; seg < 2; seg++) {
                while (start < end) {
                    int srcIdx = ty * this.tilesWide + tx;
                    tx++;
                    if (tx >= this.tilesWide) {
                        tx -= this.tilesWide;
                    }
                    // Only cells whose tile changed since the last pass are redrawn.
                    if (this.cache[cacheIdx++] != this.tiles[srcIdx]) {
                        int val = this.tiles[srcIdx];
                        this.cache[cacheIdx - 1] = (byte) val;
                        // The signed byte becomes a tile index in 0..255. The sheet is drawn
                        // offset so the 8x8 clip shows column val % perRow and row val / perRow.
                        // For example, with perRow 16, val 35 lands at column 3, row 2.
                        if (val < 0) {
                            val += 256;
                        }
                        this.bufferGraphics.setClip(start * 8, row * 8, 8, 8);
                        if (InsectGame.level == 1) {
                            // On level 1, a gradient fill goes behind each redrawn tile, and pulse
                            // tints it. Only cells redrawn in this pass pick up the current pulse.
                            this.bufferGraphics.setColor(128 - (Math.abs(8 - row) << 4), 33 - row + (pulse >> 1), 0);
                            this.bufferGraphics.fillRect(start * 8, row * 8, 8, 8);
                        }
                        this.bufferGraphics.drawImage(this.tileImage, start * 8 - val % this.tilesPerRow * 8, row * 8 - val / this.tilesPerRow * 8, Graphics.TOP | Graphics.LEFT);
                    }
                    start++;
                }
                if (seg == 0) {
                    tx -= this.cols;
                    if (tx < 0) {
                        tx += this.tilesWide;
                    }
                    end = this.cols;
                } else {
                    ty++;
                    if (ty >= this.tilesHigh) {
                        ty -= this.tilesHigh;
                    }
                }
            }
        }
    }

    public void paint(Graphics g) {
        int offX = this.scrollX % 8;
        int offY = this.scrollY % 8;
        // sx2 and sy2 are the screen positions where buffer column 0 and row 0 begin. For example,
        // with cols 23, shiftX 2 and offX 3, sx2 = 21 * 8 - 3 = 165. The left piece is drawn at
        // -19, and the wrapped piece is drawn from column 0 at 165.
        int sx2 = (this.cols - this.shiftX) * 8 - offX;
        int sy2 = (this.rows - this.shiftY) * 8 - offY;
        int w2 = this.width - sx2;
        int h2 = this.height - sy2;
        int drawX = -(this.shiftX * 8) - offX;
        int drawY = -(this.shiftY * 8) - offY;
        // A zero shift on an axis means that axis has no wrap seam, so one, two or four clipped
        // copies are drawn.
        if (this.shiftY == 0) {
            if (this.shiftX == 0) {
                g.setClip(0, 0, this.width, this.height);
                g.drawImage(this.buffer, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(0, 0, sx2, this.height);
                g.drawImage(this.buffer, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                g.setClip(sx2, 0, w2, this.height);
                g.drawImage(this.buffer, sx2, drawY, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.shiftX == 0) {
            g.setClip(0, 0, this.width, sy2);
            g.drawImage(this.buffer, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, sy2, this.width, h2);
            g.drawImage(this.buffer, drawX, sy2, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(0, 0, sx2, sy2);
            g.drawImage(this.buffer, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            g.setClip(sx2, 0, w2, sy2);
            g.drawImage(this.buffer, sx2, drawY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, sy2, sx2, h2);
            g.drawImage(this.buffer, drawX, sy2, Graphics.TOP | Graphics.LEFT);
            g.setClip(sx2, sy2, w2, h2);
            g.drawImage(this.buffer, sx2, sy2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
