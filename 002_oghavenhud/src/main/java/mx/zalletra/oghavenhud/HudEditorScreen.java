package mx.zalletra.oghavenhud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** The "OGHaven HUD" side panel: tick the elements you want shown, drag them to position where
 *  you like, and tweak the style, all in place while you look at your game. */
public class HudEditorScreen extends class_437 {
  static final String[][] NAMES = {
    {"fps", "FPS"}, {"cps", "CPS"}, {"keystrokes", "Keystrokes"}, {"armor", "Armadura"}, {"ping", "Ping"},
    {"coords", "Coordenadas"}, {"direction", "Dirección"}, {"speed", "Velocidad"}, {"clock", "Reloj"},
    {"memory", "Memoria"}, {"sprint", "Sprint"}, {"music", "Música y letra"}, {"topbar", "Barra de letra"}
  };
  // Accent palette (ARGB): orange, pink, amber, mint, sky blue, violet, purple, white. Cycled by clicking.
  static final int[] ACCENTS = {0xFFFF8A1F, 0xFFFF3D6E, 0xFFFFC21F, 0xFF20D98A, 0xFF36C6FF,
      0xFF7B6BFF, 0xFFB14BFF, 0xFFFFFFFF};
  // Text colors: white, warm ivory, grey, plus two of the accent colors.
  static final int[] TEXTS = {0xFFFFFFFF, 0xFFFFE8C2, 0xFFBBBBBB, 0xFFFF8A1F, 0xFF36C6FF};

  final class_437 parent;
  String dragging = null; double offX, offY;
  boolean changed = false;
  final List<Row> rows = new ArrayList<>();
  int panelX, panelW = 150;

  public HudEditorScreen(class_437 parent) {
    super(class_2561.method_43470("OGHaven HUD"));
    this.parent = parent;
    // Cleared again on every exit: close, the mods manager and the music menu.
    OGHavenHud.editing = true;
  }

  // Pauses the game while editing.
  @Override public boolean method_25421() { return true; }
  /**
   * Saves only pending changes, such as an element hidden by right-click. Releases and panel
   * clicks have already saved.
   */
  @Override public void method_25419() { OGHavenHud.editing = false; if (changed) OGHavenHud.save(); class_310.method_1551().method_1507(parent); }

  @Override
  public void method_25394(class_332 g, int mx, int my, float pt) {
    int sw = this.field_22789, sh = this.field_22790; var tr = this.field_22793;
    // dim the world a touch
    g.method_25294(0, 0, sw, sh, 0x55000000);
    // alignment grid (subtle) plus center lines
    for (int x = 0; x < sw; x += 20) g.method_25294(x, 0, x + 1, sh, 0x10FFFFFF);
    for (int y = 0; y < sh; y += 20) g.method_25294(0, y, sw, y + 1, 0x10FFFFFF);
    g.method_25294(sw / 2, 0, sw / 2 + 1, sh, 0x30FFFFFF); g.method_25294(0, sh / 2, sw, sh / 2 + 1, 0x30FFFFFF);

    OGHavenHud.drawAll(g); // live preview of every enabled element
    float s = OGHavenHud.scale;
    // draw-scaled outlines around each enabled element; highlight the one under the cursor
    String hovered = elementAt(mx, my);
    for (Map.Entry<String,int[]> e : OGHavenHud.rects.entrySet()) {
      int[] r = e.getValue();
      // Rects are stored unscaled. They are scaled to screen pixels here and padded 1px so the
      // outline sits just outside the element.
      int gx = Math.round(r[0] * s) - 1, gy = Math.round(r[1] * s) - 1;
      int gx2 = Math.round((r[0] + r[2]) * s) + 1, gy2 = Math.round((r[1] + r[3]) * s) + 1;
      boolean act = e.getKey().equals(dragging) || e.getKey().equals(hovered);
      outline(g, gx, gy, gx2, gy2, act ? OGHavenHud.accentColor : 0x90FFFFFF);
    }

    // ---- side panel
    panelX = sw - panelW - 6;
    // Rows are rebuilt every frame, and clicks test against the rows of the last drawn frame, so
    // hit areas always match what is on screen.
    rows.clear();
    int y = 6;
    g.method_25294(panelX, 4, panelX + panelW, sh - 4, 0xC0101018);
    outline(g, panelX, 4, panelX + panelW, sh - 4, (OGHavenHud.accentColor & 0xFFFFFF) | (0x80 << 24));
    g.method_51433(tr, "OGHaven HUD", panelX + 8, y + 4, OGHavenHud.accentColor, true);
    y += 18;

    g.method_51433(tr, "Elementos", panelX + 8, y, 0xFF888888, false); y += 11;
    // Only the elements you turned ON appear here (and are shown on the HUD) — turn more in "Activar más".
    List<Modules.Mod> visible = new ArrayList<>();
    for (Modules.Mod m : Modules.ALL) if (m.hud && OGHavenHud.on.contains(m.id)) visible.add(m);
    // Shrink the row height (down to a floor) when there are many, so they all fit before the
    // scale/style rows instead of pushing them — and then the whole panel — off the bottom.
    int rh = Math.max(10, Math.min(13, (sh - 250) / Math.max(1, visible.size())));
    for (Modules.Mod m : visible) { row(g, tr, y, rh, "el", m.id, "■ " + m.name, 0xFFFFFFFF, mx, my); y += rh; }
    row(g, tr, y, 12, "mods", null, "+ Activar más…", 0xFF8EC2FF, mx, my); y += 12; // open the generic mods manager
    y += 6;

    g.method_51433(tr, "Estilo", panelX + 8, y, 0xFF888888, false); y += 11; // 11 = heading height
    int rh2 = 13;
    row(g, tr, y, rh2, "scale", null, "‹  Tamaño " + Math.round(s * 100) + "%  ›", 0xFFFFFFFF, mx, my); y += rh2;
    row(g, tr, y, rh2, "bg", null, "Fondo: " + (OGHavenHud.background ? "Sí" : "No"), 0xFFFFFFFF, mx, my); y += rh2;
    row(g, tr, y, rh2, "opacity", null, "‹  Opacidad " + OGHavenHud.bgOpacityPct + "%  ›", 0xFFFFFFFF, mx, my); y += rh2;
    row(g, tr, y, rh2, "shadow", null, "Sombra: " + (OGHavenHud.shadow ? "Sí" : "No"), 0xFFFFFFFF, mx, my); y += rh2;
    row(g, tr, y, rh2, "accent", null, "Color de acento ■", OGHavenHud.accentColor, mx, my); y += rh2;
    row(g, tr, y, rh2, "text", null, "Color del texto ■", OGHavenHud.textColor, mx, my); y += rh2;
    // How the karaoke lyrics are shown: cycle 2D box → in-the-sky → 3D → 2D box.
    String lyricsMode = OGHavenHud.music3d ? "3D en el cielo" : OGHavenHud.musicSky ? "Cielo" : "Caja";
    row(g, tr, y, rh2, "musicstyle", null, "Letra: " + lyricsMode, 0xFFFFFFFF, mx, my); y += rh2;
    // Lyrics size: only in a sky/3D mode.
    if (OGHavenHud.musicSky || OGHavenHud.music3d) {
      row(g, tr, y, rh2, "skysize", null, "‹  Tamaño letra " + (Math.round(OGHavenHud.skySize * 10f) / 10f) + "x  ›", 0xFFFFFFFF, mx, my); y += rh2;
    }
    // 3D lyrics: distance, height and how they follow your view.
    if (OGHavenHud.music3d) {
      row(g, tr, y, rh2, "dist", null, "‹  Distancia " + Math.round(Lyrics3D.distance) + "  ›", 0xFFFFFFFF, mx, my); y += rh2;
      row(g, tr, y, rh2, "height", null, "‹  Altura " + Math.round(Lyrics3D.height) + "  ›", 0xFFFFFFFF, mx, my); y += rh2;
      String follow = Lyrics3D.follow <= 0.001f ? "No" : Lyrics3D.follow < 0.05f ? "Lento" : "Rápido";
      row(g, tr, y, rh2, "follow", null, "Sigue tu vista: " + follow, 0xFFFFFFFF, mx, my); y += rh2;
    }
    // The global sprint-toggle behavior.
    row(g, tr, y, rh2, "sprint", null, "Toggle sprint: " + (OGHavenHud.toggleSprintEnabled ? "Sí" : "No"), 0xFFFFFFFF, mx, my); y += rh2;
    row(g, tr, y, rh2, "musicmenu", null, "♪ Menú de música (J)", 0xFF8EC2FF, mx, my); y += rh2; // opens the music menu
    row(g, tr, y, rh2, "visible", null, "HUD visible: " + (OGHavenHud.enabled ? "Sí" : "No"), 0xFFFFFFFF, mx, my); y += rh2 + 4;
    row(g, tr, y, rh2, "reset", null, "↺ Restablecer posiciones", 0xFFFFC542, mx, my); y += rh2 + 2;
    row(g, tr, y, 16, "done", null, "✔ Listo", 0xFF55FF55, mx, my);

    String hint = dragging != null ? "Suelta para dejarlo ahí" : "Arrastra los elementos · ESC para salir";
    // Centered in the area left of the panel, not across the whole screen.
    g.method_51433(tr, hint, (panelX - tr.method_1727(hint)) / 2, sh - 14, 0xFFDDDDDD, true); // centered clear of the panel
  }

  void row(class_332 g, class_327 tr, int y, int h, String kind, String id, String label, int col, int mx, int my) {
    boolean hov = mx >= panelX && mx < panelX + panelW && my >= y && my < y + h;
    if (hov) g.method_25294(panelX + 3, y, panelX + panelW - 3, y + h, 0x30FFFFFF);
    g.method_51433(tr, label, panelX + 8, y + (h - 8) / 2, col, false);
    rows.add(new Row(y, h, kind, id, label));
  }

  static void outline(class_332 g, int a, int b, int c, int d, int col) {
    g.method_25294(a, b, c, b + 1, col); g.method_25294(a, d - 1, c, d, col);
    g.method_25294(a, b, a + 1, d, col); g.method_25294(c - 1, b, c, d, col);
  }

  /** The element under the cursor (scaled screen coords), or null. Later entries draw/hit on top. */
  String elementAt(double mx, double my) {
    float s = OGHavenHud.scale;
    // Rects are in unscaled HUD units, so the cursor is divided by the scale before testing. Later
    // entries overwrite hit, so the last match wins.
    double px = mx / s, py = my / s; String hit = null;
    for (Map.Entry<String,int[]> e : OGHavenHud.rects.entrySet()) {
      int[] r = e.getValue();
      if (px >= r[0] && px < r[0] + r[2] && py >= r[1] && py < r[1] + r[3]) hit = e.getKey();
    }
    return hit;
  }

  @Override
  public boolean method_25402(class_11909 c, boolean dbl) {
    double mx = c.comp_4798(), my = c.comp_4799();
    // Everything from panelX rightward counts as panel, including the margins above and below its
    // box, so those clicks never reach the HUD.
    if (mx >= panelX) { // panel
      // The click's horizontal half picks the direction: the right half increases, the left half
      // decreases. A right mouse button reverses the color cycles.
      for (Row r : rows) if (my >= r.y() && my < r.y() + r.h()) { panel(r, mx > panelX + panelW / 2.0, c.method_74245() == 1); return true; }
      return true; // swallow clicks on the panel
    }
    String hit = elementAt(mx, my);
    if (hit != null && c.method_74245() == 0) { // drag an element by its own rect
      int[] r = OGHavenHud.rects.get(hit); float s = OGHavenHud.scale;
      // The grab offset is kept in unscaled units so the element stays under the same point of the
      // cursor while dragging.
      dragging = hit; offX = mx / s - r[0]; offY = my / s - r[1]; return true;
    }
    if (hit != null && c.method_74245() == 1) { OGHavenHud.on.remove(hit); changed = true; return true; } // right-click on an element hides it
    return false;
  }

  @Override
  public boolean method_25403(class_11909 c, double dx, double dy) {
    if (dragging == null) return false;
    float s = OGHavenHud.scale; int[] r = OGHavenHud.rects.get(dragging);
    int sw = OGHavenHud.sw, sh = OGHavenHud.sh;
    if (r == null || sw <= 0 || sh <= 0) return true;
    double x = c.comp_4798() / s - offX, y = c.comp_4799() / s - offY;
    // Snap distance is 4 unscaled units. The edge snaps below run after the center snaps, so an
    // edge wins when both apply.
    if (Math.abs(x + r[2] / 2.0 - sw / 2.0) < 4) x = sw / 2.0 - r[2] / 2.0;   // snap horizontal center
    if (Math.abs(y + r[3] / 2.0 - sh / 2.0) < 4) y = sh / 2.0 - r[3] / 2.0;   // snap vertical center
    if (x < 4) x = 0; if (y < 4) y = 0;                                       // snap to left / top edge
    if (sw - (x + r[2]) < 4) x = sw - r[2]; if (sh - (y + r[3]) < 4) y = sh - r[3]; // and right / bottom
    float[] p = OGHavenHud.pos.get(dragging);
    // Centered elements store their center, not their left edge.
    if ("topbar".equals(dragging) || "music".equals(dragging)) x += r[2] / 2.0;
    // Positions are saved as 0..100 percent of the HUD size. Example: x=160 with sw=320 stores 50.
    p[0] = (float) Math.max(0, Math.min(100, x / sw * 100));
    p[1] = (float) Math.max(0, Math.min(100, y / sh * 100));
    changed = true;
    return true;
  }

  @Override
  public boolean method_25406(class_11909 c) {
    // Saves once on release instead of on every drag event.
    if (dragging != null) { dragging = null; OGHavenHud.save(); changed = false; return true; }
    return false;
  }

  void panel(Row r, boolean right, boolean alt) {
    switch (r.kind()) {
      // Toggles membership: a failed remove means the element was off, so it is added. The broken
      // mark is cleared so the element is drawn again.
      case "el" -> { if (!OGHavenHud.on.remove(r.id())) OGHavenHud.on.add(r.id()); OGHavenHud.broken.remove(r.id()); }
      // Steps of 0.1, rounded to one decimal so repeated float steps don't drift. Clamped to
      // 0.5..2.5.
      case "scale" -> OGHavenHud.scale = Math.max(0.5f, Math.min(2.5f, Math.round((OGHavenHud.scale + (right ? 0.1f : -0.1f)) * 10f) / 10f));
      case "bg" -> OGHavenHud.background = !OGHavenHud.background;
      // Background is black with alpha taken from the percent. Example: 70% gives 178, which is
      // 0xB2000000.
      case "opacity" -> { OGHavenHud.bgOpacityPct = Math.max(0, Math.min(100, OGHavenHud.bgOpacityPct + (right ? 10 : -10))); OGHavenHud.bgColor = (OGHavenHud.bgOpacityPct * 255 / 100) << 24; }
      case "shadow" -> OGHavenHud.shadow = !OGHavenHud.shadow;
      case "accent" -> OGHavenHud.accentColor = next(ACCENTS, OGHavenHud.accentColor, alt);
      case "text" -> OGHavenHud.textColor = next(TEXTS, OGHavenHud.textColor, alt);
      case "sprint" -> OGHavenHud.toggleSprintEnabled = !OGHavenHud.toggleSprintEnabled;
      // Cycle 2D box → in-the-sky → 3D → back to 2D box. Changing the style also turns the Music element on.
      case "musicstyle" -> {
        if (OGHavenHud.music3d)      { OGHavenHud.music3d = false; OGHavenHud.musicSky = false; }
        else if (OGHavenHud.musicSky) { OGHavenHud.musicSky = false; OGHavenHud.music3d = true; }
        else                          { OGHavenHud.musicSky = true; }
        OGHavenHud.on.add("music");
        Lyrics3D.broken = false; // let the 3D renderer try again
      }
      case "dist" -> Lyrics3D.distance = Math.max(8f, Math.min(48f, Lyrics3D.distance + (right ? 2f : -2f)));
      case "height" -> Lyrics3D.height = Math.max(0f, Math.min(30f, Lyrics3D.height + (right ? 1f : -1f)));
      // These thresholds must stay in step with the labels built in the render method.
      case "follow" -> Lyrics3D.follow = Lyrics3D.follow <= 0.001f ? 0.035f : Lyrics3D.follow < 0.05f ? 0.12f : 0f; // No → Lento → Rápido
      case "skysize" -> OGHavenHud.skySize = Math.max(1.0f, Math.min(4.0f, Math.round((OGHavenHud.skySize + (right ? 0.2f : -0.2f)) * 10f) / 10f));
      case "visible" -> OGHavenHud.enabled = !OGHavenHud.enabled;
      case "reset" -> OGHavenHud.resetPositions();
      // Returning skips the trailing save. These branches save and leave the screen themselves.
      case "done" -> { method_25419(); return; }
      case "mods" -> { OGHavenHud.editing = false; OGHavenHud.save(); class_310.method_1551().method_1507(new ModsScreen(parent)); return; } // open the generic mods manager
      case "musicmenu" -> { OGHavenHud.editing = false; OGHavenHud.save(); class_310.method_1551().method_1507(new MusicScreen(parent)); return; } // open the music menu
    }
    OGHavenHud.save(); changed = false;
  }

  /** Next entry in a color cycle (advance or go back), starting from the index of the current color. */
  static int next(int[] colors, int current, boolean left) {
    int i = 0;
    // Matches on RGB only, and the last match wins. An unknown color leaves i at 0, so the cycle
    // resumes from the first entry.
    for (int k = 0; k < colors.length; k++) if ((colors[k] & 0xFFFFFF) == (current & 0xFFFFFF)) i = k;
    // Adding length - 1 steps back one entry without a negative modulo.
    return colors[(i + (left ? colors.length - 1 : 1)) % colors.length];
  }

  record Row(int y, int h, String kind, String id, String label) {}
}
