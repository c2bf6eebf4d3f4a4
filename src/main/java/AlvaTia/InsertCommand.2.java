package AlvaTia;

/**
 * The insert command.
 */
public class InsertCommand extends ModifyCommand 
{

	/** 
	 * Constructor.
	 *
	 * @param ir        Insert request.
	 */
	public InsertCommand(ModelContext ir) 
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
	public InsertCommand(ConnectionFacade db, ModelContext ir) throws Exception 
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
      InsertCommand clone = new InsertCommand(null);
      
      // Copy the properties.
      clone.copyFrom(this);

      return clone;
   }
}
