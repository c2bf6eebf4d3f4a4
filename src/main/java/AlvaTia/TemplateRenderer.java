package AlvaTia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Renders a template script.
 */
public class TemplateRenderer implements CodeBlock, RequestHandler, Visitable {
    /** Tag names handled by this class. */
    static final NodeOptions RENDER_TAG = new NodeOptions("render", "rsb:render", "api:render", "arc:render");

    // Parameters.
    private String templateName = null;     // Name of the template tag.

    private Element2 tag;                   // Request tag.

    private FormattedString templateExpr = null;  // Template name.
    private FormattedString templateDataExpr = null;  // Template data.
    private FormattedString inputExpr;       // Input item names.
    private FormattedString outputExpr;      // Output item names.
    private FormattedString toExpr;              // Name and variable of the output item.
    private FormattedString saveAsExpr = null;    // saveas - file name where it should be saved

    // Exception handling.
    FinallyBlock finallyBlock = null;       // Holds the reference to the finally block.
    private Vector catchBlocks = new Vector();        // Holds the references to the catch blocks.
    private String pendingError = null;        // Holds the error description.
    private DriverException pendingException = null;        // Holds the pending exception.
    private AttributeItem inputItem = new AttributeItem("rsb:render input item");
    private String onErrorExpr = null;

    // Settings.
    private String basePath = null;              // Base path.
    private boolean runLocal = true;          // Request remaining in local process.

    /**
     * Creates a new request.
     *
     * @param tag the tag with parameters.
     * @throws FormatException if an error occurs.
     */
    public TemplateRenderer(Element2 tag) throws FormatException {
        String keyword, value;
        Enumeration attributes;
        Attribute attr;

        this.tag = tag;

        // Get parameters form attributes.
        templateName = RENDER_TAG.getName(tag);
        basePath = this.tag.document.basePath;
        catchBlocks = new Vector();

        attributes = tag.attributes.elements();
        while (attributes.hasMoreElements()) {
            // Process each attribute.
            attr = (Attribute) attributes.nextElement();
            keyword = attr.getName();
            value = attr.getValue();

            if (keyword.equalsIgnoreCase("templatedata"))
                this.templateDataExpr = new FormattedString(value, this.tag);
            else if (keyword.equalsIgnoreCase("in") || keyword.equalsIgnoreCase("input"))
                this.inputExpr = new FormattedString(value, this.tag);
            else if (keyword.equalsIgnoreCase("out") || keyword.equalsIgnoreCase("output"))
                this.outputExpr = new FormattedString(value, this.tag);
            else if (keyword.equalsIgnoreCase("to"))
                this.toExpr = new FormattedString(value, this.tag);
            else if (keyword.equalsIgnoreCase("saveas"))
                this.saveAsExpr = new FormattedString(value, this.tag);
            else if (keyword.startsWith("runlocal"))
                this.runLocal = (value.toLowerCase().equals("true") || value.toLowerCase().equals("1"));
            else if (keyword.equalsIgnoreCase("onerror"))
                onErrorExpr = value;
            else if (keyword.toLowerCase().startsWith("template"))
                this.templateExpr = new FormattedString(value, this.tag);
            else
                throw new FormatException(this.getTemplateName(), "Unknown keyword parameter " + keyword + ".", this.tag);
        }

        // Validate parameters.
        if (this.templateExpr == null && this.templateDataExpr == null)
            throw new FormatException(this.getTemplateName(), "The parameter template must be specified.",
                    this.tag);
        if (this.pendingError != null)
            throw new FormatException(this.getTemplateName(), this.pendingError, this.tag);
    }

    /**
     * Handles the request.
     *
     * @param context the execution context.
     * @throws DriverException if the request failed.
     */
    @Override
    public void handle(ConnectionContext2 context) throws DriverException {
        // Set the scope to this tag.
        context.enterScope(this.tag.scope);

        // Register as request handler so that we can recieve preprocess events and handle errors.
        context.addHandler((RequestHandler) this);

        try {
            TemplateRenderer.render(this, context);
        } catch (DriverException ex) {
            // An error occurred. Fire the error event.
            context.fireError(this, ex);

            // Rethrow exception. Even the error was previously handled.
            throw ex;

        } finally {
            // Remove this handler from the list.
            context.removeHandler((RequestHandler) this);
        }
    }

    /**
     * Renders script.
     *
     * @param runner  the runner.
     * @param context the (parent) execution context.
     * @throws DriverException if the rendering failed.
     */
    public static void render(TemplateRenderer runner, ConnectionContext2 context) throws DriverException {
        ConnectionContext2 localContext = context, parentContext = context;
        AttributeItem scriptInput = null;
        Vector localInput;
        Vector outNames;
        CompiledScript script;
        OutputStream scriptOutput = null;
        byte[] textRemainder;

        try {
            // Load script.
            script = runner.loadTemplate(context);

            // Limit maximum script depth because circular script reference may occur.
            if (context.runtime.scriptStack.size() > 200) {
                throw new FormatException(runner.getTemplateName(), "Unable to render template" +
                        " because scripts circular references.", runner.tag);
            }

            // Connect the local context to the parent context.
            if (runner.saveAsExpr != null) {
                // Resolve the file name.
                String _fileName = ConfigUtil.resolvePath(context, runner.basePath, runner.saveAsExpr.evaluate(context));

                // Create the file output stream.
                try {
                    scriptOutput = new FileOutputStream(_fileName);
                } catch (FileNotFoundException ex) {
                    throw new FormatException(runner.getTemplateName(), "Unable to render template" +
                            " because: " + ex.getMessage() + ".", runner.tag);
                }

                // Override script handler.
                localContext = context.createChild(runner, null, scriptOutput);
            } else if (runner.toExpr == null && (runner.onErrorExpr == null || !StringUtils.matchesIgnoreCase(runner.onErrorExpr, "clear")))
                // Inherit text handler.
                localContext = context.createChild(runner, null, parentContext.getOutput());
            else {
                // Override text handler.
                scriptOutput = new ByteArrayOutputStream();
                localContext = context.createChild(runner, null, scriptOutput);
            }

            // Initialize execution context.
            localContext.runtime = parentContext.runtime;
            localContext.host = parentContext.host;

            // Initialize scoped data.
            for (int i = 0; i < localContext.runtime.scopedNames.size(); i++) {
                String key = (String) parentContext.runtime.scopedNames.get(i);
                if (parentContext.items.get(key) != null)
                    localContext.items.put(key, parentContext.items.get(key));
            }

            // Initialize the inputs to the script. Create the $ hidden element.
            scriptInput = localContext.createItem("_input");

            // Add the script context property to the input item.
            scriptInput.add(runner.inputItem);

            // Add input items by name.
            if (runner.inputExpr != null) {
                // Obtain the input items.
                localInput = ConfigUtil.splitList(StringUtils.trim(runner.inputExpr.evaluate(context)),
                        null);

                // Add all input items to $.
                for (int i = 0; i < localInput.size(); i++) {
                    // Resolve the item.
                    AttributeItem child = context.findItem((String) localInput.elementAt(i));
                    if (child == null)
                        throw new FormatException(runner.getTemplateName(), "Item " + (String) localInput.elementAt(i) +
                                " used as an input item does not exist.", runner.tag);

                    // Add it without creating a clone.
                    scriptInput.add(child);
                }
            }

            // Add output items. Note that only the reference to the object is dublicated.
            // The script keeps the reference and changes the content of objects.
            if (runner.outputExpr != null) {
                outNames = ConfigUtil.splitList(StringUtils.trim(runner.outputExpr.evaluate(context)),
                        null);

                // Add all output items to the local context.
                for (int i = 0; i < outNames.size(); i++) {
                    AttributeItem outputItem = parentContext.getItem((String) outNames.elementAt(i));
                    localContext.items.put(outputItem.name, outputItem);
                }
            }

            // Execute the request.
            context.runtime.scriptStack.push(script.getName());

            try {
                script.execute(localContext);

                // Evaluate text and localInputs.
                if (scriptOutput instanceof ByteArrayOutputStream) {
                    textRemainder = ((ByteArrayOutputStream) scriptOutput).toByteArray();

                    try {
                        // Transfer the result to the parent context.
                        if (textRemainder != null && textRemainder.length > 0) {
                            if (runner.toExpr == null)
                                parentContext.getOutput().write(textRemainder);
                            else {
                                AttributeItem outputItem;
                                String outputKey;
                                int splitterIndex;
                                String outputItemName;

                                // Evaluate output item key.
                                outputKey = runner.toExpr.evaluate(context);

                                // Resolve the item for output.
                                splitterIndex = outputKey.indexOf('.');
                                outputItemName = null;
                                if (splitterIndex > 0) {
                                    outputItem = context.getItem(outputKey.substring(0,
                                            splitterIndex));
                                    outputKey = outputKey.substring(splitterIndex + 1);
                                } else {
                                    outputItem = context.getDefaultItem();
                                }

                                // Assign result.
                                outputItem.setValue(outputKey, StringCodec.decode(textRemainder));
                            }
                        }
                    } catch (Exception ex) {
                        throw new FormatException(runner.getTemplateName(), ErrorFormatter.format(ex),
                                runner.tag);
                    }
                }
            } catch (ReturnSignal e) {
                // If the script called <return /> then ignore this signal.
            } catch (DriverException ex) {
                // Handle the error.
                boolean handled = false;

                try {
                    handled = runner.handleError(ex, context);
                } catch (DriverException ex2) {
                    // User's script crashed.
                    runner.pendingException = ex2;
                }

                // If not handled, then keep the exception to forward it to the caller.
                if (!handled && runner.pendingException == null) {
                    runner.pendingException = ex;
                }
            } finally {
                // Pop compiled script from the stack.
                context.runtime.scriptStack.pop();

                // Run finally block if it exists.
                try {
                    runner.runFinallyBlock(context);
                } finally {
                    if (runner.pendingException != null) {
                        DriverException exceptionToThrow;

                        exceptionToThrow = runner.pendingException;
                        runner.pendingException = null;

                        // Throw the pending exception. This could be the original exception.
                        throw exceptionToThrow;
                    }
                }
            }
        } finally {
            if (scriptOutput != null) {
                try {
                    scriptOutput.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Runs the finally section if any.
     *
     * @throws DriverException in case of error.
     */
    protected void runFinallyBlock(ConnectionContext2 context) throws DriverException {
        if (this.finallyBlock != null)
            this.finallyBlock.execute(context);
    }

    /**
     * Runs the catch blocks for the given exception.
     *
     * @param context the execution context.
     * @param ex      the catched exception.
     * @return <code>true</code> if the exception was handled.
     * @throws DriverException in case of error.
     */
    protected boolean handleError(DriverException ex, ConnectionContext2 context) throws DriverException {
        CatchBlock cb;

        // Handle the errors.
        for (int i = 0; i < this.catchBlocks.size(); i++) {
            cb = (CatchBlock) this.catchBlocks.elementAt(i);
            cb.setException(ex);
            cb.execute(context);
            if (cb.isHandled())
                return true;
        }

        // Return false if the error was not handled.
        return false;
    }

    /**
     * Loads the template.
     *
     * @param context the connection.
     * @return the compiled script.
     * @throws DriverException in case of error.
     */
    private CompiledScript loadTemplate(ConnectionContext2 context) throws DriverException {
        CompiledScript script = null;

        if (this.templateDataExpr != null) {
            // Throws syntax errors.
            String data = templateDataExpr.evaluate(context);
            script = new ScriptFile(null);
            ((ScriptFile) script).parse(basePath, null, data, null, null);
        } else {
            // Compute the template name.
            String baseDir = basePath;
            String templateName = templateExpr.evaluate(context);
            boolean isSpreadsheetTemplate = false;

            // Check if spreadsheet template.
            if (templateName.startsWith("template://")) {
                isSpreadsheetTemplate = true;
                templateName = templateName.substring("template://".length());
            }

            // Check if compiled RSB.
            if (templateName.startsWith("compiled://"))
                templateName = templateName.substring("compiled://".length());

            // Resolve template name.
            templateName = ConfigUtil.expandName(templateName, this.inputItem);

            // Check for spreadsheet extension.
            if (!isSpreadsheetTemplate && templateName != null && (templateName.endsWith(".xlsx") || templateName.endsWith(".xltx")))
                isSpreadsheetTemplate = true;

            // Compute the name of the file to be executed.
            String _absoluteFile;
            String _displayName = templateName;

            if (templateName.indexOf('~') != -1) {
                _absoluteFile = ConfigUtil.resolveHomePath(context, templateName);
            } else if (baseDir != null) {
                _absoluteFile = ConfigUtil.resolvePath(context, baseDir, templateName);
            } else 
                _absoluteFile = templateName;
             

            // Use the template's directory as base path when not running locally.
            if (!this.runLocal) {
                baseDir = ConfigUtil.getParentPath(_absoluteFile);
            }

            // Load spreadsheet templates.
            if (isSpreadsheetTemplate) {
                // Try to get the file from the input stream.
                InputStream stream = (context == null ? null : context.openResource(_absoluteFile));

                if (stream != null) {
                    script = new UnsupportedTemplate(_absoluteFile, new File(_absoluteFile).getParent());
                    try {
                        ((UnsupportedTemplate) script).loadFrom(stream);
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                } else {
                    script = new UnsupportedTemplate(_absoluteFile, baseDir);
                    ((UnsupportedTemplate) script).open();
                }
            } else {
                // Check for a pushed compiled script.
                if (RuntimeFeatures.isEnabled(1))
                    script = ConfigUtil.findPushedScript(context, _absoluteFile, baseDir);

                // Load the cached script only if the file does not exist.
                if (script == null)
                    script = ConfigUtil.findCachedScript(context, _absoluteFile, baseDir, _absoluteFile);

                // Check again.
                if (script == null)
                    script = ConfigUtil.findPushedScript(context, _absoluteFile, baseDir);

                if (script == null) {
                    // Create the script object.
                    ScriptFile scriptFile = new ScriptFile(_absoluteFile, baseDir);
                    if (!scriptFile.exists())
                        throw new DriverException("rsb:parse", "The file '" + _displayName + "' does not exist.");
                    scriptFile.compile();
                    script = scriptFile;
                }
            }
        }

        return script;
    }

    /* Interface CodeBlock */

    /**
     * Accepts the specified node.
     *
     * @param node the node to accept.
     */
    @Override
    public void acceptNode(Element2 node) throws FormatException {
        if (node.handler instanceof CatchBlock) {
            this.tag.attachChild(node);
            this.catchBlocks.addElement(node.handler);
        } else if (node.handler instanceof FinallyBlock) {
            // Check maximum number of finally sections.
            if (this.finallyBlock != null)
                throw new FormatException(NodeOptions.qualify(this.getTemplateName(), "script"), NodeOptions.qualify(this.getTemplateName(), "finally") + " can not be repeated within a " + NodeOptions.qualify(this.getTemplateName(), "script") + " section.", this.tag);

            this.finallyBlock = (FinallyBlock) node.handler;
            this.tag.attachChild(node);
        } else
            this.pendingError =
                    "Only " + NodeOptions.qualify(this.getTemplateName(), "catch") + " or " + NodeOptions.qualify(this.getTemplateName(), "finally") + " may be used within " + this.getTemplateName() + ".";
    }

    /* Interface Visitable */

    /**
     * Pre-processing hook; nothing to do here.
     *
     * @param context the execution context.
     * @param current the current item.
     * @throws DriverException in case of error.
     */
    @Override
    public void accept(ConnectionContext2 context, AttributeItem current) throws DriverException {
    }

    /**
     * Gives access to the template name.
     *
     * @return the name.
     */
    public String getTemplateName() {
        return this.templateName;
    }
}
