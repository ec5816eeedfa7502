/*
 * Tests the textflow sketch end to end: each test inserts rows into the comment table under topic
 * 9001 or 9002, starts the sketch with overridden parameters, and then drives frames one at a
 * time. Setup calls noLoop, so a frame only runs when step calls redraw, and waitFor polls
 * frameCount until that frame is done. Exceptions thrown on the sketch's own thread are caught in
 * thrown for the test to inspect. After each test, stop destroys the sketch and deletes the rows
 * of both topics.
 */
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

// Runs the sketch as its applet host does, against the database of db/setup.sh; needs a display (Xvfb).
public class textflowTest {
  Connection db;
  textflow sketch;
  /**
   * Volatile because the uncaught-exception handler writes it on the sketch's thread, while the
   * test thread reads it.
   */
  volatile Throwable thrown;

  // adds a comment under a test topic of its own, answers its id
  int insert(int topic, String text, boolean agreeing, String sentiment) throws Exception {
    // The connection opens on the first insert, so db stays null in tests that insert nothing, and
    // stop then skips cleanup.
    if (db == null) db = DriverManager.getConnection("jdbc:postgresql://localhost/textflow_db", "textflow_user", "DB_PASSWORD");
    PreparedStatement s = db.prepareStatement("INSERT INTO comment (topic, commenter, text, level, parent, agreeing, sentiment) VALUES (?, 'ann', ?, 2, 1, ?, ?) RETURNING id");
    s.setInt(1, topic);
    s.setString(2, text);
    s.setBoolean(3, agreeing);
    s.setString(4, sentiment);
    ResultSet r = s.executeQuery();
    // RETURNING yields one row, and next must move onto it before getInt can read the new id.
    r.next();
    return r.getInt(1);
  }

  // the host answers param("topic") and param("score") and calls init(); frames then run one at a time
  void start(String host, final String topicValue) throws Exception {
    System.setProperty("db.host", host);
    sketch = new textflow() {
      // Every other parameter name, score among them, gets "5", which is why the first test
      // expects score 5.
      public String param(String name) { return name.equals("topic") ? topicValue : "5"; }
      // With noLoop, frames run only on redraw, so each frame can be counted and checked between
      // steps.
      public void setup() { super.setup(); noLoop(); }
    };
    // Set before init so that an exception thrown in setup, such as a bad topic, is also recorded.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown = e);
    sketch.init();
    // setup, then the one frame that init asks for
    waitFor(() -> sketch.frameCount == 2 || thrown != null);
  }

  void step() throws Exception {
    // The count is read before redraw, so the wait ends only once a new frame has finished.
    int frame = sketch.frameCount;
    sketch.redraw();
    waitFor(() -> sketch.frameCount > frame);
  }

  static void waitFor(BooleanSupplier done) throws Exception {
    // Polls every 10 ms for at most 1000 tries, about ten seconds, so a stalled sketch fails the
    // assertion instead of hanging the test.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(10);
    assertTrue(done.getAsBoolean());
  }

  @After
  public void stop() throws Exception {
    if (sketch != null) sketch.destroy();
    if (db == null) return;
    // Deletes every row under both test topics, so no test sees another test's comments.
    PreparedStatement s = db.prepareStatement("DELETE FROM comment WHERE topic IN (?, ?)");
    s.setInt(1, 9001);
    s.setInt(2, 9002);
    s.executeUpdate();
    db.close();
  }

  @Test
  public void loadsOnlyTheTopicsComments() throws Exception {
    int id = insert(9001, "first", true, "positive");
    insert(9001, "second", false, "negative");
    insert(9002, "other topic", true, "neutral");
    start("localhost", "9001");
    assertEquals(9001, sketch.topic);
    assertEquals(5, sketch.score);
    assertEquals(2, sketch.comments.size());
    int first = sketch.comments.get(0).id == id ? 0 : 1; // in the table's order, not always the insert's
    textflow.Comment c = sketch.comments.get(first);
    assertEquals(id, c.id);
    assertEquals(9001, c.topic);
    assertEquals("ann", c.commenter);
    assertEquals("first", c.commentText);
    assertEquals(2, c.level);
    assertEquals(1, c.parent);
    assertTrue(c.agreeing);
    assertEquals("positive", c.sentiment);
    assertTrue(c.fontSize >= 10 && c.fontSize <= 100 && c.speed >= 2 && c.speed <= 5);
    assertFalse(sketch.comments.get(1 - first).agreeing);
  }

  @Test
  public void commentsMoveRightWrapAndTakeTheirColour() throws Exception {
    insert(9001, "flowing", true, "positive");
    start("localhost", "9001");
    textflow.Comment c = sketch.comments.get(0);
    float x = c.x;
    step();
    // The tolerance is 0, so one frame must move the comment by exactly its speed.
    assertEquals(x + c.speed, c.x, 0);
    assertEquals(sketch.color(0, 255, 0), sketch.g.fillColor);
    assertEquals(c.fontSize, sketch.g.textSize, 0);
    c.sentiment = "negative";
    // Placing it at the right edge makes the next frame wrap it back to 0.
    c.x = sketch.width;
    step();
    assertEquals(0, c.x, 0);
    assertEquals(sketch.color(255, 0, 0), sketch.g.fillColor);
  }

  @Test
  public void theCommentUnderTheMouseStops() throws Exception {
    insert(9001, "first hovered", true, "neutral");
    insert(9001, "second hovered", true, "neutral");
    start("localhost", "9001");
    textflow.Comment first = sketch.comments.get(0), second = sketch.comments.get(1);
    first.x = 100;
    first.y = 200;
    second.y = 600;
    // The mouse is 10 px right of and 5 px above the first comment's position; the second comment
    // sits at y 600, away from the mouse.
    sketch.mouseX = 110;
    sketch.mouseY = 195;
    step();
    float x = first.x;
    // The first step stops the comment, and x is read after that step, so this second step must
    // leave x unchanged.
    step();
    assertEquals(x, first.x, 0);
    assertSame(first, sketch.stoppedComment);
    // the second comment comes under the mouse too: it is stopped and releases the first
    second.x = x - 5;
    second.y = 200;
    step();
    step();
    // Over two frames, the first comment has moved by storedSpeed only once, so it resumes on just
    // one of them.
    assertEquals(x + first.storedSpeed, first.x, 0);
    assertSame(second, sketch.stoppedComment);
    // the mouse leaves: after the frame it was stopped for, the second moves again
    sketch.mouseX = -100;
    float secondX = second.x;
    step();
    step();
    assertEquals(secondX + second.storedSpeed, second.x, 0);
  }

  @Test
  public void carriesOnWithoutTheDatabase() throws Exception {
    // Port 1 makes the connection fail; frameCount 3 (setup, the first frame, then one step) shows
    // that drawing continues without the database.
    start("localhost:1", "9001");
    step();
    assertEquals(3, sketch.frameCount);
    assertTrue(sketch.comments.isEmpty());
  }

  @Test
  public void aNonNumericTopicThrows() throws Exception {
    start("localhost", "nine");
    // The non-numeric topic makes start's wait end through thrown rather than through frameCount.
    assertTrue(thrown instanceof NumberFormatException);
  }
}
