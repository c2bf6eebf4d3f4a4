/*
 * Reports the task ready only while a channel has been set and that channel is not closed.
 */
package AlvaTia;

class ChannelReadyTask extends AbstractChannelTask implements Task {
	public ChannelReadyTask(TaskRunner runner) {
		super(runner);
	}

	@Override
	protected boolean isReady() {
		return ((null != channel) && !channel.isClosed());
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	private Channel channel;
}
