/*
 * Describes a driver whose class name is a fixed string. The constructor sets that name and
 * getDriverClass returns it. newInstance returns a new instance, and all instances share one empty
 * model context.
 */
package AlvaTia;

class RedshiftDriver extends DriverDescriptor {
    private static final ModelContext emptyMetadata = new EmptyModelContext();

    public RedshiftDriver() {
        super.setDriverClass("cdata.jdbc.redshift.RedshiftDriver");
    }

    @Override
    public String getDriverClass() {
        return "cdata.jdbc.redshift.RedshiftDriver";
    }

    @Override
    public DriverInfo newInstance() {
        return new RedshiftDriver();
    }

    @Override
    public ModelContext getModelContext() {
        return emptyMetadata;
    }
}
