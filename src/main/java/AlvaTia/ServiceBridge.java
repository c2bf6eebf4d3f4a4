/*
 * Sets ServiceBase's request, value and result types, implements ServiceEndpoint, and adds nothing
 * else.
 */
package AlvaTia;

class ServiceBridge extends ServiceBase<ServiceRequest, Object, ServiceResult>
        implements ServiceEndpoint {

    public ServiceBridge(ServiceContext creator) {
        super(creator);
    }
}
