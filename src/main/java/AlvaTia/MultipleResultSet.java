/*
 * Presents a list of result sets as one row sequence that can move forward and back. resultIndex
 * selects the current set. rowIndex counts successful moves across all sets and starts at -1, so
 * reads fail until a move succeeds. next and previous move within the current set; when it runs
 * out, they step to neighbouring sets until one yields a row or the list ends. Failures from the
 * wrapped sets are rethrown as DriverException.
 */
package AlvaTia;

import java.util.Vector;

public class MultipleResultSet
  implements AlterColumnRequest
{
  private Vector<AlterColumnRequest> resultSets = new Vector();
  private int rowIndex = -1;
  private int resultIndex = 0;
  
  public void addResultSet(AlterColumnRequest resultSet)
    throws DriverException
  {
    if (resultSet == null) {
      throw new DriverException("MultipleResultSet", "The result set can be null");
    }
    resultSets.add(resultSet);
  }

	/**
	 * Reads index resultIndex+1 and moves resultIndex onto it. For example, at index 0 with three
	 * sets it returns set 1 and leaves the index at 1. At the last set it returns null and does
	 * not move.
	 */
	private AlterColumnRequest nextResultSet() {
		AlterColumnRequest res = null;
		if (this.resultIndex + 1 < this.resultSets.size()) {
			res = (AlterColumnRequest) this.resultSets
					.get(this.resultIndex++ + 1);
		}
		return res;
	}

	/**
	 * Mirror of nextResultSet: from index 2 it returns set 1 and leaves the index at 1. At index 0
	 * it returns null.
	 */
	private AlterColumnRequest previousResultSet() {
		AlterColumnRequest res = null;
		if (this.resultIndex - 1 >= 0) {
			res = (AlterColumnRequest) this.resultSets
					.get(this.resultIndex-- - 1);
		}
		return res;
	}

	@Override
	public boolean previous() throws DriverException {
		try {
			// Assumes at least one set was added; with an empty list the get throws and the error
			// is rewrapped.
			AlterColumnRequest set = (AlterColumnRequest) this.resultSets
					.get(this.resultIndex);
			boolean res = set.previous();
			if (!res) {
				do {
					set = previousResultSet();
					if (set == null) {
						break;
					}
					res = set.previous();
				} while (!res);
			}

			// rowIndex changes only when a row was found. If every earlier set is also exhausted,
			// resultIndex ends at 0.
			if (res) {
				this.rowIndex -= 1;
			}
			return res;
		} catch (Exception ex) {
			throw new DriverException("MultipleResultSet", ExceptionUtil.describe(ex));
		}
	}
  
  @Override
  public boolean next()
    throws DriverException
  {
    try
    {
      // The size check lets an empty wrapper return false instead of failing on get.
      boolean res = (resultSets.size() > 0) && (((AlterColumnRequest)resultSets.get(resultIndex)).next());
      if (!res)
      {
        do
        {
          AlterColumnRequest set = nextResultSet();
          // When the last set is exhausted the loop stops with resultIndex left on that set.
          if (set == null) {
            break;
          }
          res = set.next();
        } while (!res);
      }
      if (res) {
        rowIndex += 1;
      }
      return res;
    }
    catch (Exception ex)
    {
      throw new DriverException("MultipleResultSet", ExceptionUtil.describe(ex));
    }
  }
  
  @Override
  public boolean absolute(int row)
    throws DriverException
  {
    try
    {
      // Positions only within the current set. row is not translated across sets, yet rowIndex
      // takes the given value as it is.
      AlterColumnRequest set = (AlterColumnRequest)resultSets.get(resultIndex);
      boolean res = set.absolute(row);
      if (res) {
        rowIndex = row;
      }
      return res;
    }
    catch (Exception ex)
    {      
      throw new DriverException("WrapperResultSet", ExceptionUtil.describe(ex));
    }
  }
  
  @Override
  public void close()
    throws DriverException
  {
    try
    {
      // Each set is closed even if an earlier one fails; only the first failure is rethrown.
      Exception first = null;
      for (AlterColumnRequest iter : resultSets) {
        try {
          iter.close();
        } catch (Exception e) {
          if (first == null) {
            first = e;
          }
        }
      }
      if (first != null) {
        throw first;
      }
    }
    catch (Exception ex)
    {
      
      throw new DriverException("WrapperResultSet", ExceptionUtil.describe(ex));
    }
  }
  
  @Override
  public ColumnInfo2[] getMetaData()
    throws DriverException
  {
    try
    {
      if (resultSets.size() <= 0) {
        return new ColumnMeta[0];
      }
      AlterColumnRequest set = (AlterColumnRequest)resultSets.get(resultIndex);
      return set.getMetaData();
    }
    catch (Exception ex)
    {
      
      throw new DriverException("WrapperResultSet", ExceptionUtil.describe(ex));
    }
  }
  
  @Override
  public Object getValue(int row)
    throws DriverException
  {
    // rowIndex -1 means no move has succeeded yet.
    if (rowIndex == -1) {
      throw new DriverException("WrapperResultSet", Localizer.translate("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      AlterColumnRequest set = (AlterColumnRequest)resultSets.get(resultIndex);
      return set.getValue(row);
    }
    catch (Exception ex)
    {      
      throw new DriverException("WrapperResultSet", ExceptionUtil.describe(ex));
    }
  }
  
  @Override
  public Object getTypedValue(int row, int expectedType)
    throws Exception
  {
    if (rowIndex == -1) {
      throw new DriverException("WrapperResultSet", Localizer.translate("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      AlterColumnRequest set = (AlterColumnRequest)resultSets.get(resultIndex);
      return set.getTypedValue(row, expectedType);
    }
    catch (Exception ex)
    {      
      throw new DriverException("WrapperResultSet", ExceptionUtil.describe(ex));
    }
  }
  
  @Override
  public void setHandler(EventListener handler) {}
  
  @Override
  public int getColumnCount()
  {
    // Unlike getMetaData there is no emptiness check, so with no sets this throws from the vector.
    return ((AlterColumnRequest)resultSets.get(resultIndex)).getColumnCount();
  }
  
  @Override
  public int getRowCount()
    throws Exception
  {
    return ((AlterColumnRequest)resultSets.get(resultIndex)).getRowCount();
  }
}
