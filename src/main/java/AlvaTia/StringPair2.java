package AlvaTia;

/**
 * XMongoDB2-- Container for a pair of string objects.
 */
public final class StringPair2 implements Copyable
{
    private String primary     = null;
    private String secondary   = null;
    private boolean withSecondary = false;

    /**
     * Constructor
     *
     * @param   primary  The primary string
     */

    public StringPair2(String primary)
    {
       this.primary   = primary;
       this.secondary = null;
       this.withSecondary = false;
    }

    public StringPair2(String primary, String secondary)
    {
        this.primary   = primary;
        this.secondary = secondary;
        this.withSecondary = true;
     }

    /**
     *  The primary string
     *
     *  @return The primary string
     */
    public String getPrimary()
    {
       return this.primary;
    }

    /**
     *  The secondary string
     *
     *  @return The secondary string
     */
    public String getSecondary()
    {
       return this.secondary;
    }

    /**
     *  There is secondary string
     *
     *  @return true if exists secondary
     */
    public boolean hasSecondary()
    {
       return this.withSecondary;
    }

    /**
     *  Does a shallow copy
     *
     *  @return a shallow copy clone
     */
    @Override
    public Object clone()
    {
       if (withSecondary)
       {
          return new StringPair2(this.primary, this.secondary);
       }

       else
       {
          return new StringPair2(this.primary);
       }
    }
}
