/*
 * Holds three mutable integer settings: iterations, parallelism and a memory size exponent. The
 * constructor calls reset() to set the defaults, and toString() prints all three on one
 * comma-separated line.
 */
package AlvaTia;

class Argon2Parameters
{
  public int iterations;
  public int parallelism;
  public int memorySizeExponent;

  public Argon2Parameters()
  {
    reset();
  }

  public void reset() {
    this.iterations = 3;
    this.parallelism = 4;
    this.memorySizeExponent = 16;
  }

  @Override
  public String toString() {
    StringBuffer s = new StringBuffer();
    s.append("Iterations = ").append(this.iterations);
    s.append(", Parallelism = ").append(this.parallelism);
    s.append(", Memory size exponent = ").append(this.memorySizeExponent);
    return s.toString();
  }
}
