/*
 * Holds an enabled flag, three sample sets and the last, minimum, maximum and total times; reset
 * returns them all to the starting state.
 */
package AlvaTia;

/**
 * <p>A tracker of a particular timing statistic.</p>
 *
 */
public class TimingStats implements Cloneable {
  private boolean enabled;
  private SampleSet sampleA = new SampleSet();
  private SampleSet sampleB = new SampleSet();
  private SampleSet sampleC = new SampleSet();
  private long lastTime, minTime, maxTime, totalTime;

  public TimingStats() {
    reset();
  }

  public void reset() {
    enabled = false;
    minTime = maxTime = totalTime = lastTime = -1;
    sampleA.clear();
    sampleB.clear();
    sampleC.clear();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Object.clone is shallow, so a clone shares the three SampleSet objects with the original.
    return super.clone();
  }
}
