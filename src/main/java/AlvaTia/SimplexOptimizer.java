/*
 * Minimizes a function from values supplied by the caller. initialize loads a matrix of starting
 * coordinates, and each step records the caller's value for the current point in a
 * SampledObjective. While addSample reports fewer than dimension samples, step returns the next
 * matrix column as the next point to evaluate. After that, it estimates the gradient of the
 * sampled objective by central differences and moves the point with a momentum update. The column
 * counter, current point, momentum and gradient persist between calls, so initialize must come
 * before step.
 */
package AlvaTia;

class SimplexOptimizer {
    SampledObjective evaluator;
    private double[][] samplePoints;
    private final int dimension;
    private int iterations;
    private double[] currentPoint;
    private double[] momentum;
    private double[] gradient;

    public SimplexOptimizer(int size, int dim) {
        currentPoint = new double[size];
        dimension = dim;
        evaluator = new SampledObjective(dim);
    }

    /**
     * Computes a*dirA - b*dirB element by element; a=1, dirA={2}, b=-1, dirB={3} gives {5}. Both
     * arrays must have dirA's length.
     */
    public static double[] combine(double a, double[] dirA, double b, double[] dirB) {
        double[] result = new double[dirA.length];
        for (int i = 0; i < dirA.length; ++i)
            result[i] = a * dirA[i] - b * dirB[i];
        return result;
    }

    // central-difference gradient, blended with the previous estimate
    private static double[] gradientEstimate(ObjectiveFunction evaluator, double[] position, double stepSize, double[] previousGradient, double weight) throws Exception {
        int n = position.length;
        double[] grad = new double[n];
        for (int i = 0; i < n; ++i) {
            // Copies keep the caller's position unchanged while one coordinate is shifted.
            double[] positive = (double[]) position.clone();
            double[] negative = (double[]) position.clone();

            positive[i] += stepSize;
            negative[i] -= stepSize;

            double uPlus = evaluator.valueAt(positive);
            double uMinus = evaluator.valueAt(negative);

            // With stepSize 0.1, f(x+0.1)=2.2 and f(x-0.1)=1.8 give 0.4/0.2 = 2.0. With weight 0.1
            // and a previous value of 1.0, the blend is 0.1*1.0 + 0.9*2.0 = 1.9.
            grad[i] = (uPlus - uMinus) / (2.0 * stepSize);
            grad[i] = weight * previousGradient[i] + (1.0 - weight) * grad[i];
        }
        return grad;
    }

    /**
     * Row r of column col becomes coordinate r, so currentPoint needs at least as many slots as
     * the matrix has rows.
     */
    private void copyColumn(int col) {
        for (int row = 0; row < samplePoints.length; ++row)
            currentPoint[row] = samplePoints[row][col];
    }

    public void initialize(double[][] matrix) throws Exception {
        samplePoints = new double[matrix.length][];
        for (int i = 0; i < samplePoints.length; ++i) {
            int cols = matrix[i].length;
            // A row with fewer than dimension columns is rejected before any state changes.
            if (cols < dimension)
                throw ErrorFactory2.wrap(new DriverMessage("Incorrect optimization parameters."));
            samplePoints[i] = new double[cols];
            for (int j = 0; j < cols; ++j)
                samplePoints[i][j] = matrix[i][j];
        }
        iterations = 0;
        copyColumn(iterations);
    }

    public double[] step(double value, double[] gradientInput) throws Exception {
        // A vector of matching length replaces the current point by reference; other input is
        // ignored.
        if (gradientInput != null && gradientInput.length == currentPoint.length)
            currentPoint = gradientInput;

        if (evaluator.addSample(currentPoint, value) < dimension) {
            copyColumn(++iterations);
            return currentPoint;
        }

        if (momentum == null)
            momentum = new double[currentPoint.length];
        if (gradient == null)
            gradient = new double[currentPoint.length];

        gradient = gradientEstimate(evaluator, currentPoint, 0.1, gradient, 0.1);

        // momentum becomes 0.8*momentum - 0.5*gradient. It starts at zero, so the first move is
        // -0.5 times the first gradient.
        momentum = combine(0.8, momentum, 0.5, gradient);

        // A negative b makes combine add, so the point moves by momentum, against the gradient.
        currentPoint = combine(1.0, currentPoint, -1.0, momentum);

        return currentPoint;
    }
}
