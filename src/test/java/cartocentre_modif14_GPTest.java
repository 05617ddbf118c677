/*
 * Builds a temporary sketch folder with five random-noise 1024x600 JPEG pictures and a copy of the
 * recording, then starts the sketch in it once for all tests. Tests drive it by posting key events
 * and waiting for frames. All tests share one running sketch, so each test reads the current state
 * first and asserts relative to it, or presses enough times to reach a known bound.
 */
import static org.junit.jupiter.api.Assertions.*;
import static processing.core.PConstants.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import processing.core.PApplet;
import processing.event.KeyEvent;

/** Runs the sketch as main does, in a sketch folder of noise pictures, and presses its keys. */
@Timeout(60)
class cartocentre_modif14_GPTest {
  static cartocentre_modif14_GP sketch = new cartocentre_modif14_GP();
  static Path dir;

  @BeforeAll
  @Timeout(60)
  static void start() throws Exception {
    dir = Files.createTempDirectory("sketch");
    Files.createDirectory(dir.resolve("data"));
    // A fixed seed gives the same noise pictures on every run.
    Random random = new Random(1);
    for (int n = 0; n < 5; n++) {
      BufferedImage picture = new BufferedImage(1024, 600, BufferedImage.TYPE_INT_RGB);
      for (int i = 0; i < 1024 * 600; i++) picture.setRGB(i % 1024, i / 1024, random.nextInt());
      ImageIO.write(picture, "jpg", dir.resolve("data/argonne" + n + ".jpg").toFile());
    }
    Files.copy(Path.of("data/conversationlabo.mp3"), dir.resolve("data/conversationlabo.mp3"));
    PApplet.runSketch(new String[] {"--sketch-path=" + dir, "cartocentre_modif14_GP"}, sketch);
    // Waiting two frames lets setup finish and drawing start before any test reads the sketch's
    // fields.
    waitFrames(2);
  }

  static void waitFrames(int frames) throws InterruptedException {
    // The target is counted from the current frame, so the wait is relative; it polls every 10 ms
    // and relies on the class timeout if frames stop coming.
    int target = sketch.frameCount + frames;
    while (sketch.frameCount < target) Thread.sleep(10);
  }

  static void press(int times, int key, int keyCode) throws InterruptedException {
    sketch.savedTimeImage = sketch.millis(); // keeps the 35 s restart from changing VV meanwhile
    for (int i = 0; i < times; i++) {
      // Events are queued with postEvent rather than handled at once, which is why press waits two
      // frames before returning.
      sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, (char) key, keyCode));
    }
    waitFrames(2);
  }

  static void press(int times, char key) throws InterruptedException {
    press(times, key, key);
  }

  @Test
  void startLoadsThePictureAndLoopsTheRecording() {
    assertEquals(1024, sketch.WW);
    assertEquals(600, sketch.HH);
    assertNotNull(sketch.Sortie);
    assertTrue(sketch.Parole.isPlaying());
  }

  @Test
  void drawSortsThePicture() throws Exception {
    BufferedImage picture = ImageIO.read(dir.resolve("data/argonne" + sketch.nImage + ".jpg").toFile());
    int moved = 0;
    // Checks frame by frame, up to 20 frames, until at least one pixel differs from the picture on
    // disk.
    for (int frame = 0; frame < 20 && moved == 0; frame++) {
      waitFrames(1);
      for (int i = 0; i < 1024 * 600; i++) {
        if (sketch.img.pixels[i] != picture.getRGB(i % 1024, i / 1024)) moved++;
      }
    }
    assertTrue(moved > 0);
  }

  @Test
  void rLoadsTheNextPictureInOrder() throws Exception {
    for (int i = 0; i < 5; i++) {
      // The index wraps after the fifth picture, so 4 gives 0; five presses cover the whole cycle.
      int next = (sketch.nImage + 1) % 5;
      press(1, 'r');
      assertEquals(next, sketch.nImage);
    }
  }

  @Test
  void sSavesAScreenshot() throws Exception {
    press(1, 's');
    assertTrue(dir.toFile().list((folder, name) -> name.matches("Screen\\d+\\.jpg")).length > 0);
  }

  @Test
  void aTogglesTheParameters() throws Exception {
    boolean shown = sketch.Affiche;
    press(1, 'a');
    assertEquals(!shown, sketch.Affiche);
  }

  @Test
  void digitKeysStepAndDrawTheSortChannels() throws Exception {
    // Pressing VVMax+1-VV times expects VV to wrap past VVMax back to 0.
    press(sketch.VVMax + 1 - sketch.VV, '5');
    assertEquals(0, sketch.VV);
    press(1, '5');
    assertEquals(1, sketch.VV);
    for (int c = 0; c < 4; c++) {
      // Expects each channel value to cycle through 1 to 6, so from 3 it takes 4 presses: 4, 5, 6,
      // 1.
      press(7 - sketch.Valxy[1][c], (char) ('1' + c));
      assertEquals(1, sketch.Valxy[1][c]);
      press(5, (char) ('1' + c));
      assertEquals(6, sketch.Valxy[1][c]);
    }
    press(1, '6');
    for (int value : sketch.Valxy[1]) assertTrue(value >= 1 && value <= 5);
    // Starting from 1, outside the expected range, makes any change by '7' visible.
    sketch.nbdecourbeDivision = 1;
    press(1, '7');
    assertTrue(sketch.nbdecourbeDivision >= 20 && sketch.nbdecourbeDivision < 200);
  }

  @Test
  void plusAndMinusStepTheStrokeNeverBelowZero() throws Exception {
    int stroke = sketch.grosqr;
    press(1, '+');
    assertEquals(stroke + 1, sketch.grosqr);
    // Two more presses than needed to reach zero check that the stroke stops at 0.
    press(stroke + 3, '-');
    assertEquals(0, sketch.grosqr);
  }

  @Test
  void arrowKeysStepTheSortDirectionsWithinZeroToTwo() throws Exception {
    // Three presses from any value in 0 to 2 reach the top, which must stay at 2.
    press(3, CODED, UP);
    press(3, CODED, LEFT);
    assertEquals(2, sketch.DeplaceHaut);
    assertEquals(2, sketch.DeplaceGauche);
    press(1, CODED, DOWN);
    press(1, CODED, RIGHT);
    assertEquals(1, sketch.DeplaceHaut);
    assertEquals(1, sketch.DeplaceGauche);
    press(3, CODED, DOWN);
    press(3, CODED, RIGHT);
    assertEquals(0, sketch.DeplaceHaut);
    assertEquals(0, sketch.DeplaceGauche);
  }
}
