/*
 * CompiledScript whose constructor always throws DriverException, so no instance of it is ever
 * created. render, open and loadFrom raise the same error under the same rsb:rich_template name.
 * getResult returns null without throwing.
 */
package AlvaTia;

import java.io.InputStream;

/**
 * Placeholder for rich templates, which are not supported in this edition.
 */
class UnsupportedTemplate implements CompiledScript {

	public UnsupportedTemplate(String name, String className)
			throws DriverException {
		throw new DriverException("rsb:rich_template", "Not supported in this edition.");
	}

	@Override
	public TemplateResult getResult() {
		return null;
	}

	@Override
	public void render(ConnectionContext2 context)
			throws DriverException {
		throw new DriverException("rsb:rich_template", "Not supported in this edition.");
	}

	public void open() throws DriverException {
		throw new DriverException("rsb:rich_template", "Not supported in this edition.");
	}

	public void loadFrom(InputStream inS) throws DriverException {
		throw new DriverException("rsb:rich_template", "Not supported in this edition.");
	}
}
