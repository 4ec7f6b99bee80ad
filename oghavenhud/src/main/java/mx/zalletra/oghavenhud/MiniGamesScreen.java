/*
 * Shows a screen with three mini-games: snake, 2048 and minesweeper. The `game` index picks which
 * one is drawn and which one gets input. Each frame, the draw method lays out the tabs and then
 * the active game's panel. While laying out, it writes the board origin and cell size into shared
 * fields, and the mouse handler later reads those fields back to find the clicked cell. Each game
 * keeps its own state and has its own reset method. The best scores are static, so every instance
 * of the screen shares them; they are read from a config file once, and written back whenever a
 * record improves and when the screen closes.
 */
package mx.zalletra.oghavenhud;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Minijuegos.
 *   1. Serpiente — flechas, crece al comer
 *   2. 2048 — flechas, sumar y subir
 *   3. Buscaminas — clic izq abrir, clic der bandera
 */
public class MiniGamesScreen extends class_437 {

    /**
     * Screen that `method_25419` switches back to when this one closes.
     */
    final class_437 parent;
    /**
     * Index of the active game, kept in the range 0..2; it is used to index `NAMES`, `HELP` and
     * `best`.
     */
    int game = 0;

    // ---- récords persistentes: [serpiente, 2048(puntos), buscaminas(1000 - tiempo en s)] ----
    static int[] best = new int[3];
    /**
     * Guards `load` so the file is read only once per process, not once per new screen.
     */
    static boolean loaded = false;
    static Path file() { return FabricLoader.getInstance().getConfigDir().resolve("oghaven-minijuegos.json"); }
    static void load() {
        if (loaded) return; loaded = true;
        try {
            if (!Files.exists(file())) return;
            // Every character except digits and commas is stripped, so "[12,2048,950]" becomes
            // "12,2048,950". Missing or empty entries leave the current value untouched, and any
            // parse or IO failure is swallowed, which keeps the zeros.
            String raw = Files.readString(file()).replaceAll("[^0-9,]", "");
            String[] p = raw.split(",");
            for (int i = 0; i < Math.min(3, p.length); i++) if (!p[i].isEmpty()) best[i] = Integer.parseInt(p[i]);
        } catch (Exception ignored) {}
    }
    static void save() {
        // Writes the same bracketed comma-separated form that `load` parses back.
        try { Files.writeString(file(), "[" + best[0] + "," + best[1] + "," + best[2] + "]"); } catch (Exception ignored) {}
    }
    /**
     * `v` must beat the stored best before anything is written, so equal or lower scores never
     * touch the file.
     */
    void score(int g, int v) { if (v > best[g]) { best[g] = v; save(); } }

    public MiniGamesScreen(class_437 parent) {
        super(class_2561.method_43470("Minijuegos"));
        this.parent = parent;
        load();
        // All three games are reset up front, so switching tabs always finds a valid board.
        resetSnake(); reset2048(); resetMines();
    }

    @Override public boolean method_25421() { return true; }
    @Override public void method_25419() { save(); class_310.method_1551().method_1507(parent); }

    // ============================================================ SERPIENTE
    final ArrayDeque<int[]> snake = new ArrayDeque<>();
    /**
     * `ndx`/`ndy` hold the direction most recently requested by a key. It is only copied into
     * `dx`/`dy` at the next step, so several key presses between steps cannot turn the snake back
     * onto itself.
     */
    int dx = 1, dy = 0, ndx = 1, ndy = 0, fx, fy, snakeScore;
    boolean snakeDead, snakePaused;
    long lastStep;
    /**
     * Board size in cells for the snake game.
     */
    static final int SW = 22, SH = 15;
    final Random rnd = new Random();

    void resetSnake() {
        snake.clear();
        // `addFirst` puts the last cell added at the head, so the head is (7,7) and the body
        // trails left to (4,7), which matches the initial rightward direction.
        for (int i = 0; i < 4; i++) snake.addFirst(new int[]{4 + i, 7});
        dx = ndx = 1; dy = ndy = 0; snakeScore = 0; snakeDead = snakePaused = false;
        food(); lastStep = System.currentTimeMillis();
    }
    /**
     * Rejection sampling: random cells are retried until one is not on the snake. This loops
     * forever if the snake fills the whole board.
     */
    void food() {
        int x, y;
        do {
            x = rnd.nextInt(SW); y = rnd.nextInt(SH);
            boolean hit = false;
            for (int[] s : snake) if (s[0] == x && s[1] == y) { hit = true; break; }
            if (!hit) break;
        } while (true);
        fx = x; fy = y;
    }
    void stepSnake() {
        long now = System.currentTimeMillis();
        // The step interval shortens by 3 ms per point and is capped at 55 ms. For example, a
        // score of 10 gives 100 ms, and the cap is reached at a score of 25.
        long speed = Math.max(55, 130 - snakeScore * 3L);
        // While the game is dead or paused, `lastStep` keeps following the clock, so resuming does
        // not trigger a burst of catch-up steps.
        if (snakeDead || snakePaused) { lastStep = now; return; }
        // Runs as many steps as the elapsed time allows, because this is only called when the
        // board is drawn, and frames can be slower than the step interval.
        while (now - lastStep >= speed) {
            lastStep += speed;
            // A requested exact reversal is ignored, and the current direction is kept.
            if (!(ndx == -dx && ndy == -dy)) { dx = ndx; dy = ndy; }
            int[] head = snake.peekFirst();
            int nx = head[0] + dx, ny = head[1] + dy;
            if (nx < 0 || ny < 0 || nx >= SW || ny >= SH) { snakeDead = true; score(0, snakeScore); return; }
            boolean eat = (nx == fx && ny == fy);
            // The tail is removed before the self-collision check, so moving into the cell the
            // tail is just leaving is allowed. When eating, the tail stays and the snake grows by
            // one.
            if (!eat) snake.pollLast();
            for (int[] s : snake) if (s[0] == nx && s[1] == ny) { snakeDead = true; score(0, snakeScore); return; }
            snake.addFirst(new int[]{nx, ny});
            if (eat) { snakeScore++; score(0, snakeScore); food(); }
        }
    }

    // ============================================================ 2048
    int[][] g2 = new int[4][4];
    /**
     * `score2` accumulates the value of every merged tile; `over2` blocks further moves until a
     * reset.
     */
    int score2; boolean over2;
    void reset2048() { g2 = new int[4][4]; score2 = 0; over2 = false; spawn(); spawn(); }
    void spawn() {
        int empty = 0;
        for (int[] r : g2) for (int v : r) if (v == 0) empty++;
        if (empty == 0) return;
        int pick = rnd.nextInt(empty);
        for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) {
            // `pick` counts down through the empty cells in row-major order, so each empty cell is
            // equally likely. A 4 appears with probability 1 in 10; otherwise the new tile is a 2.
            if (g2[y][x] == 0 && pick-- == 0) { g2[y][x] = rnd.nextInt(10) == 0 ? 4 : 2; return; }
        }
    }
    /** dir: 0 izq, 1 der, 2 arriba, 3 abajo. Devuelve si movió. */
    boolean slide(int dir) {
        // Every direction is handled as a leftward slide: `get2`/`set2` read each row or column in
        // an order where index 0 is the edge the tiles move toward.
        boolean moved = false;
        for (int line = 0; line < 4; line++) {
            int[] v = new int[4];
            for (int i = 0; i < 4; i++) v[i] = get2(dir, line, i);
            int[] out = new int[4]; int c = 0, last = 0;
            for (int i = 0; i < 4; i++) {
                if (v[i] == 0) continue;
                // Resetting `last` to 0 after a merge stops a tile from merging twice in one move.
                // For example, [2,2,4,0] becomes [4,4,0,0], not [8,0,0,0], and [2,2,2,0] becomes
                // [4,2,0,0] with 4 points added.
                if (last == v[i]) { out[c - 1] = v[i] * 2; score2 += v[i] * 2; last = 0; }
                else { out[c++] = v[i]; last = v[i]; }
            }
            // `moved` is set only if some cell actually changes, so a slide that does nothing does
            // not spawn a new tile.
            for (int i = 0; i < 4; i++) { if (v[i] != out[i]) moved = true; set2(dir, line, i, out[i]); }
        }
        return moved;
    }
    int get2(int dir, int line, int i) {
        return switch (dir) {
            case 0 -> g2[line][i];
            // Direction 1 reads the row from the right, so index 0 is the rightmost column. Cases
            // 2 and 3 do the same for columns, top-down and bottom-up.
            case 1 -> g2[line][3 - i];
            case 2 -> g2[i][line];
            default -> g2[3 - i][line];
        };
    }
    void set2(int dir, int line, int i, int v) {
        switch (dir) {
            case 0 -> g2[line][i] = v;
            case 1 -> g2[line][3 - i] = v;
            case 2 -> g2[i][line] = v;
            default -> g2[3 - i][line] = v;
        }
    }
    void move2048(int dir) {
        if (over2) return;
        if (slide(dir)) { spawn(); score(1, score2); }
        // The check runs after every key press, even when nothing moved. The game is over only
        // when there is no empty cell and no equal pair of horizontal or vertical neighbours.
        boolean any = false;
        for (int y = 0; y < 4 && !any; y++) for (int x = 0; x < 4; x++) {
            if (g2[y][x] == 0) { any = true; break; }
            if (x < 3 && g2[y][x] == g2[y][x + 1]) { any = true; break; }
            if (y < 3 && g2[y][x] == g2[y + 1][x]) { any = true; break; }
        }
        over2 = !any;
    }

    // ============================================================ BUSCAMINAS
    static final int MW = 14, MH = 10, MINES = 20;
    /**
     * All three grids are indexed [y][x].
     */
    boolean[][] mine, open, flag;
    boolean minesFirst, minesLost, minesWon;
    long minesStart; int minesTime;
    /**
     * Board origin and cell size from the most recent draw. They are shared by all three games,
     * and the mouse handler uses them to map a click to a minesweeper cell.
     */
    int bx, by, cell;

    void resetMines() {
        mine = new boolean[MH][MW]; open = new boolean[MH][MW]; flag = new boolean[MH][MW];
        // `minesFirst` postpones placing mines until the first cell is revealed.
        minesFirst = true; minesLost = minesWon = false; minesTime = 0; minesStart = 0;
    }
    void plant(int avoidX, int avoidY) {
        int placed = 0;
        while (placed < MINES) {
            int x = rnd.nextInt(MW), y = rnd.nextInt(MH);
            if (mine[y][x]) continue;
            // Skips the 3x3 block around the first click. That leaves at least 131 of the 140
            // cells, so 20 mines always fit and the loop ends.
            if (Math.abs(x - avoidX) <= 1 && Math.abs(y - avoidY) <= 1) continue; // zona segura del 1er clic
            mine[y][x] = true; placed++;
        }
    }
    /**
     * The count includes the cell itself, but `reveal` and the draw code only call this on cells
     * that are not mines.
     */
    int around(int x, int y) {
        int n = 0;
        for (int j = -1; j <= 1; j++) for (int i = -1; i <= 1; i++) {
            int nx = x + i, ny = y + j;
            if (nx >= 0 && ny >= 0 && nx < MW && ny < MH && mine[ny][nx]) n++;
        }
        return n;
    }
    void reveal(int x, int y) {
        // Flagged and already-open cells are never opened, and this check also ends the flood
        // fill.
        if (x < 0 || y < 0 || x >= MW || y >= MH || open[y][x] || flag[y][x]) return;
        // Mines are planted on the first reveal, around the clicked cell, and that reveal also
        // starts the timer.
        if (minesFirst) { plant(x, y); minesFirst = false; minesStart = System.currentTimeMillis(); }
        open[y][x] = true;
        if (mine[y][x]) { minesLost = true; return; }
        // A cell with no adjacent mines recursively opens all 8 neighbours. Every cell reached
        // this way is not a mine, so the flood fill cannot lose the game.
        if (around(x, y) == 0)
            for (int j = -1; j <= 1; j++) for (int i = -1; i <= 1; i++) if (i != 0 || j != 0) reveal(x + i, y + j);
    }
    void checkWin() {
        int closed = 0;
        for (int y = 0; y < MH; y++) for (int x = 0; x < MW; x++) if (!open[y][x]) closed++;
        // Opening a mine sets `minesLost`, so if exactly `MINES` cells are still closed and the
        // game is not lost, every safe cell has been opened.
        if (closed == MINES && !minesLost) {
            minesWon = true;
            // Elapsed time is clamped to at least 1 s. The record stores 1000 minus the time,
            // clamped to at least 1, so a higher stored value means a faster win. For example, 50
            // s is stored as 950.
            minesTime = Math.max(1, (int) ((System.currentTimeMillis() - minesStart) / 1000));
            score(2, Math.max(1, 1000 - minesTime));   // récord = menos tiempo
        }
    }

    // ============================================================ render
    static final String[] NAMES = {"Serpiente", "2048", "Buscaminas"};
    static final String[] HELP = {
        "Flechas o WASD · Espacio: pausa · R: otra vez",
        "Flechas o WASD para juntar números · R: otra vez",
        "Clic: abrir · Clic derecho: bandera · R: otra vez"
    };
    /**
     * Tab positions are recorded while drawing, so the mouse handler hits exactly what was drawn.
     */
    final int[] tabX = new int[3]; int tabY, tabW;

    @Override
    public void method_25394(class_332 g, int mx, int my, float dt) {
        int W = this.field_22789, H = this.field_22790; class_327 font = this.field_22793; int accent = OGHavenHud.accentColor;
        g.method_25296(0, 0, W, H, 0xC00B0C10, 0xE0060709);

        // tabs
        tabW = 74; tabY = 10;
        // The offset centers three tabs plus the 8 px of gaps between them, since the gaps are 4
        // px each.
        int tx = W / 2 - (tabW * 3 + 8) / 2;
        for (int i = 0; i < 3; i++) {
            tabX[i] = tx;
            boolean sel = i == game, hov = mx >= tx && mx < tx + tabW && my >= tabY && my < tabY + 18;
            Gfx.round(g, tx, tabY, tabW, 18, 5, sel ? (0xE0000000 | (accent & 0xFFFFFF)) : hov ? 0x40FFFFFF : 0x24FFFFFF);
            int w = font.method_1727(NAMES[i]);
            g.method_51433(font, NAMES[i], tx + (tabW - w) / 2, tabY + 5, sel ? 0xFF101010 : 0xFFE8EAF0, false);
            tx += tabW + 4;
        }
        // récord actual
        String rec = "Récord: " + (game == 2 ? (best[2] > 0 ? (1000 - best[2]) + " s" : "—") : best[game]);
        g.method_51433(font, rec, W - font.method_1727(rec) - 10, 15, 0xFFAEB3BF, false);
        // This hover area matches the click area in `method_25402`.
        g.method_51433(font, "‹ Volver (Esc)", 10, 15, (mx < 90 && my < 30) ? 0xFFFFFFFF : 0xFFAEB3BF, false);

        // The panel sits below the tabs and leaves room for the help line at the bottom.
        int top = 38, panelH = H - top - 26;
        // While another game is shown the snake's clock follows the time, so it resumes without catch-up steps.
        if (game != 0) lastStep = System.currentTimeMillis();
        switch (game) {
            case 0 -> drawSnake(g, font, W, top, panelH, accent);
            case 1 -> draw2048(g, font, W, top, panelH, accent);
            default -> drawMines(g, font, W, top, panelH, accent, mx, my);
        }
        // ayuda
        String help = HELP[game];
        g.method_51433(font, help, (W - font.method_1727(help)) / 2, H - 16, 0xFF8D93A1, false);
    }

    void drawSnake(class_332 g, class_327 font, int W, int top, int panelH, int accent) {
        // The snake advances only while its tab is drawn, so it does not move while another game
        // is shown.
        stepSnake();
        // The cell size fits the 22x15 board in both width and height, with a minimum of 6 px. For
        // example, a width of 480 and a panel height of 250 give min(440/22, 236/15), which is 15.
        cell = Math.max(6, Math.min((W - 40) / SW, (panelH - 14) / SH));
        int gw = cell * SW, gh = cell * SH;
        bx = (W - gw) / 2; by = top + 12;
        g.method_51433(font, "Puntos: " + snakeScore, bx, top, 0xFFE8EAF0, false);
        Gfx.round(g, bx - 3, by - 3, gw + 6, gh + 6, 6, 0x60000000);
        for (int y = 0; y < SH; y++) for (int x = 0; x < SW; x++)     // tablero de ajedrez sutil
            if (((x + y) & 1) == 0) g.method_25294(bx + x * cell, by + y * cell, bx + (x + 1) * cell, by + (y + 1) * cell, 0x0CFFFFFF);
        g.method_25294(bx + fx * cell + 1, by + fy * cell + 1, bx + (fx + 1) * cell - 1, by + (fy + 1) * cell - 1, 0xFFFF4F5E);
        int i = 0, len = snake.size();
        for (int[] s : snake) {
            // The head is mixed 25% toward white. Brightness then falls along the body: with a
            // length of 4, the last segment is drawn at 1 - 0.55*3/4, which is about 0.59.
            int c = 0xFF000000 | mix(accent, 0xFFFFFF, i == 0 ? 0.25f : 0f, 1f - (0.55f * i / Math.max(1, len)));
            g.method_25294(bx + s[0] * cell + 1, by + s[1] * cell + 1, bx + (s[0] + 1) * cell - 1, by + (s[1] + 1) * cell - 1, c);
            i++;
        }
        if (snakeDead) centerMsg(g, font, W, by + gh / 2, "¡Chocaste! " + snakeScore + " puntos · R para otra");
        else if (snakePaused) centerMsg(g, font, W, by + gh / 2, "Pausa · Espacio para seguir");
    }

    void draw2048(class_332 g, class_327 font, int W, int top, int panelH, int accent) {
        // The cell size is clamped to 24..54 px. `gw` adds a 4 px gap before each cell plus 4 px
        // of margin.
        cell = Math.max(24, Math.min(54, (panelH - 24) / 4));
        int gw = cell * 4 + 20;
        bx = (W - gw) / 2; by = top + 14;
        g.method_51433(font, "Puntos: " + score2, bx, top, 0xFFE8EAF0, false);
        Gfx.round(g, bx, by, gw, gw, 8, 0x50000000);
        for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) {
            int v = g2[y][x], cx = bx + 4 + x * (cell + 4), cy = by + 4 + y * (cell + 4);
            // `lvl` is the power of two of the tile value: 2048 gives 11, which is full accent
            // colour. Tiles of 64 and up use dark text.
            int lvl = v == 0 ? 0 : Integer.numberOfTrailingZeros(v);
            int tile = v == 0 ? 0x22FFFFFF : 0xFF000000 | mix(0x2A2D38, accent, Math.min(1f, lvl / 11f), 1f);
            Gfx.round(g, cx, cy, cell, cell, 5, tile);
            if (v > 0) {
                String t = String.valueOf(v);
                // Values of four or more digits are drawn at normal size so they fit inside the
                // cell.
                float sc = t.length() >= 4 ? 1f : 1.4f;
                Gfx.text(g, font, t, cx + cell / 2f - font.method_1727(t) * sc / 2f, cy + cell / 2f - 4 * sc,
                        sc, lvl >= 6 ? 0xFF101010 : 0xFFFFFFFF, false);
            }
        }
        if (over2) centerMsg(g, font, W, by + gw / 2, "Sin movimientos · " + score2 + " puntos · R para otra");
    }

    void drawMines(class_332 g, class_327 font, int W, int top, int panelH, int accent, int mx, int my) {
        cell = Math.max(10, Math.min(24, Math.min((W - 40) / MW, (panelH - 14) / MH)));
        int gw = cell * MW, gh = cell * MH;
        bx = (W - gw) / 2; by = top + 12;
        int flags = 0;
        for (boolean[] fr : flag) for (boolean f : fr) if (f) flags++;
        // The timer reads 0 before the first reveal and stays frozen at the winning time after a
        // win.
        long elapsed = minesWon ? minesTime : (minesFirst ? 0 : (int) ((System.currentTimeMillis() - minesStart) / 1000));
        g.method_51433(font, "Minas: " + (MINES - flags) + "   Tiempo: " + elapsed + " s", bx, top, 0xFFE8EAF0, false);
        // Colours for neighbour counts 1 through 8; index 0 is never used, because zero counts
        // draw no number.
        final int[] nums = {0, 0xFF5DA9FF, 0xFF3FD07F, 0xFFFF5D5D, 0xFFB37BFF, 0xFFFFA64D, 0xFF3FD0D0, 0xFFFFFFFF, 0xFFAAAAAA};
        for (int y = 0; y < MH; y++) for (int x = 0; x < MW; x++) {
            int sx = bx + x * cell, sy = by + y * cell;
            boolean hov = mx >= sx && mx < sx + cell && my >= sy && my < sy + cell;
            // Once the game is lost, every mine is shown, not only the one that was opened.
            boolean bomb = mine[y][x] && (minesLost || open[y][x]);
            int bg = open[y][x] ? (mine[y][x] ? 0xFFB3303A : 0xFF1E2028)
                    : hov && !minesLost && !minesWon ? 0xFF4A4E5C : 0xFF353845;
            g.method_25294(sx + 1, sy + 1, sx + cell - 1, sy + cell - 1, bg);
            String t = null; int col = 0xFFFFFFFF;
            if (bomb) t = "✹";
            else if (flag[y][x]) { t = "⚑"; col = 0xFF000000 | (accent & 0xFFFFFF); }
            else if (open[y][x]) { int n = around(x, y); if (n > 0) { t = String.valueOf(n); col = nums[n]; } }
            if (t != null) g.method_51433(font, t, sx + (cell - font.method_1727(t)) / 2 + 1, sy + (cell - 8) / 2 + 1, col, false);
        }
        if (minesLost) centerMsg(g, font, W, by + gh / 2, "¡Boom! · R para otra");
        else if (minesWon) centerMsg(g, font, W, by + gh / 2, "¡Ganaste en " + minesTime + " s! · R para otra");
    }

    void centerMsg(class_332 g, class_327 font, int W, int y, String msg) {
        int w = font.method_1727(msg) + 20;
        Gfx.round(g, (W - w) / 2, y - 10, w, 20, 6, 0xE0101014);
        g.method_51433(font, msg, (W - w) / 2 + 10, y - 4, 0xFFFFFFFF, false);
    }

    /**
     * Blends two RGB colours linearly by `t`, scales the result by `bright`, and clamps each
     * channel to 255. Alpha is dropped, and callers OR it back in.
     */
    static int mix(int a, int b, float t, float bright) {
        int r = Math.round((((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t) * bright);
        int gg = Math.round((((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t) * bright);
        int bl = Math.round(((a & 0xFF) * (1 - t) + (b & 0xFF) * t) * bright);
        return (Math.min(255, r) << 16) | (Math.min(255, gg) << 8) | Math.min(255, bl);
    }

    // ============================================================ input
    @Override
    public boolean method_25402(class_11909 event, boolean dbl) {
        double mx = event.comp_4798(), my = event.comp_4799();
        // The click area for "Volver" is checked before the tabs and the board.
        if (mx < 90 && my < 30) { method_25419(); return true; }
        for (int i = 0; i < 3; i++)
            if (mx >= tabX[i] && mx < tabX[i] + tabW && my >= tabY && my < tabY + 18) { game = i; return true; }

        // `cell > 0` stops a click from being mapped before any board has been laid out.
        if (game == 2 && !minesLost && !minesWon && cell > 0) {
            // `floor` maps clicks left of or above the board to negative indices, which the bounds
            // check then rejects; plain truncation would map -0.5 to 0.
            int cx = (int) Math.floor((mx - bx) / cell), cy = (int) Math.floor((my - by) / cell);
            if (cx >= 0 && cy >= 0 && cx < MW && cy < MH) {
                // The right button (button 1) toggles a flag, but only on closed cells. Any other
                // button reveals the cell.
                if (event.method_74245() == 1) { if (!open[cy][cx]) flag[cy][cx] = !flag[cy][cx]; }
                else reveal(cx, cy);
                // The win check runs after every board click, including flag toggles.
                checkWin();
                return true;
            }
        }
        return super.method_25402(event, dbl);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // GLFW key codes: 256 is Escape and 82 is R. R resets only the active game.
        if (key == 256) { method_25419(); return true; }
        if (key == 82) { if (game == 0) resetSnake(); else if (game == 1) reset2048(); else resetMines(); return true; }
        // 258, the Tab key in GLFW, cycles through the games.
        if (key == 258) { game = (game + 1) % 3; return true; }
        int dir = switch (key) {
            // Arrow keys and W, A, S, D map to 0 left, 1 right, 2 up, 3 down. Every other key
            // gives -1.
            case 263, 65 -> 0; case 262, 68 -> 1; case 265, 87 -> 2; case 264, 83 -> 3; default -> -1;
        };
        if (game == 0) {
            if (key == 32) { snakePaused = !snakePaused; return true; }
            if (dir == 0) { ndx = -1; ndy = 0; } else if (dir == 1) { ndx = 1; ndy = 0; }
            else if (dir == 2) { ndx = 0; ndy = -1; } else if (dir == 3) { ndx = 0; ndy = 1; }
            // Once the snake is dead, any direction key starts a new round. The game-0 branch
            // consumes every key it receives.
            if (snakeDead && dir >= 0) resetSnake();
            return true;
        }
        if (game == 1 && dir >= 0) { move2048(dir); return true; }
        return super.method_25404(input);
    }

}
