/*
 * Keeps a capped, duplicate-free list of command strings in a LinkedHashSet, ordered from oldest
 * to newest. add moves a repeated command to the newest end and drops the oldest entry when the
 * list is full. getItems hands the list out newest first. save writes it oldest first, so load,
 * which replays each line through add, rebuilds the same order. setSize must run before load,
 * because load reads nothing while the cap is 0.
 */
package be.LORVAFEN.dbrowser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CommandHistory {

  /**
   * Iteration order is insertion order, so the first element is always the oldest command.
   */
  private LinkedHashSet<String> history = new LinkedHashSet<String>();
  private int size;

  private void removeOldest() {
    history.remove(history.iterator().next());
  }

  void add(String item) {
    if (!history.contains(item)) {
      // The oldest entry is dropped only when a new item arrives at the cap, e.g. with size 3
      // holding a,b,c, adding d leaves b,c,d.
      if (!history.isEmpty() && history.size() == size) {
        removeOldest();
      }
    }
    else {
      // Removing before the add below is what moves the item to the newest end, since re-adding a
      // present element to a LinkedHashSet keeps its old position.
      history.remove(item);
    }
    history.add(item);
  }

  String[] getItems() {
    final LinkedList<String> items = new LinkedList<String>(history);
    // Reversed so callers receive the most recent command first, e.g. a,b,c becomes c,b,a.
    Collections.reverse(items);
    return items.toArray(new String[]{});
  }

  void load(InputStream in) {
    // With a cap of 0 the stream is not read at all.
    if (size > 0) {
      try (final BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
        String line;
        while ((line = reader.readLine()) != null) {
          add(line);
        }
      }
      catch (IOException ex) {
        Logger.getLogger(CommandHistory.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  void save(OutputStream out) {
    try (final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out))) {
      for (String item : history){
        // write each command on one line, replacing line separating characters by a space
        writer.write(item.replace('\r', ' ').replace('\n', ' ') + '\r' + '\n');
      }
    }
    catch (IOException ex) {
      Logger.getLogger(CommandHistory.class.getName()).log(Level.SEVERE, null, ex);
    }

  }

  void setSize(int size) {
    // Negative sizes clamp to 0, and shrinking drops the oldest entries first, e.g. 5 items cut to
    // size 2 keep only the newest two.
    this.size = Math.max(size, 0);
    while (history.size() > this.size) {
      removeOldest();
    }
  }
}
