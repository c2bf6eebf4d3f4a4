package AlvaTia;

/**
 * The insert command.
 */
public class InsertStatement extends ModifyCommand 
{

	/** 
	 * Constructor.
	 *
	 * @param ir        Insert request.
	 */
	public InsertStatement(ModelContext ir) 
	{
		super(ir);

		// Set the command type.
		commandType = "INSERT";
	}


	/** 
	 * Constructor.
	 *
	 * @param db        Database.
	 * @param ir        Insert request.
	 * @exception Exception
	 *                  if an error occurs.
	 */
	public InsertStatement(ConnectionFacade db, ModelContext ir) throws Exception 
	{
		super(db, ir);

		// Set the command type.
		commandType = "INSERT";
	}

   /** Clones the object. */
   @Override
   public Object clone()
   {
      // Create the new instance.
      InsertStatement clone = new InsertStatement(null);
      
      // Copy the properties.
      clone.copyFrom(this);

      return clone;
   }
}
