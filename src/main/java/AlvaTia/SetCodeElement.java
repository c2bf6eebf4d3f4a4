/*
 * Handles an XML element whose text is a list of "prop = value" lines. The constructor resolves
 * the element name, accepts only the "item" and "ns" attributes, and keeps the text. handle wraps
 * execution in the context's enter, begin and exit calls. runSetCodes parses the text into
 * SetCodeItem commands and runs them in order, turning an execution failure into a FormatException
 * that quotes the whole set code.
 */
package AlvaTia;

import java.util.Enumeration;
import java.util.Vector;

public class SetCodeElement implements RequestHandler {

	static final NodeOptions SET_NAMES = new NodeOptions("setm", "rsb:setm", "api:setm", "arc:setm");
	
	private String name = null;
	private String item = null;
	private String setCode = null;	
	private String namespace = null;

	private Element2 source;
	
	public SetCodeElement(Element2 source) throws FormatException {
		
		this.source = source;
		this.name = SET_NAMES.resolve(source);
		
		String item = null;
		String setCode = this.source.getText();
		int optionIndex = 0;
		String namespace = null;
		
		// Any attribute other than item or ns stops construction: foo="1" raises "Unknown
		// attribute "foo"."
		for (Enumeration options = this.source.attributes.elements(); options.hasMoreElements(); optionIndex ++) {
			
			XmlAttribute option = (XmlAttribute)options.nextElement();
			String optionName = option.getName();
			String optionValue = option.getValue();
			
            if (optionName.equals("item")) {
            	
                item = optionValue;
                
            } else if (optionName.equals("ns")) {
            	
                namespace = optionValue;
                
            } else {
            	
                throw new FormatException(getName(), "Unknown attribute \"" + optionName + "\".", this.source);
                
            }
            
		}
		
		assignFields(item, setCode, namespace);
		
	}
	
	
	private void assignFields(String item, String setCode, String namespace) throws FormatException {
		
		this.item = item;
	    this.setCode = setCode;
	    this.namespace = namespace;
		
	}
	
	@Override
	public void handle(ConnectionContext2 context) throws DriverException {
		
		// enter and begin run first; exit runs in finally on every path; fail runs only for a
		// DriverException, which is then rethrown.
		context.enter(source.location);
    	context.begin(this);
    	
    	try {
    		
    		runSetCodes(this, context);
        	
    	} catch (DriverException e) {
    	
    		context.fail(this, e);
    		throw e;
    		
    	} finally {
    		
    		context.exit(this);
    		
    	}
	}

	public static void runSetCodes(SetCodeElement element, ConnectionContext2 context) throws DriverException {
		
		// Parsing happens outside the try, so a malformed line's FormatException propagates as is,
		// without the wrapping message.
		Vector commands = parseSetCodes(element);
		
	    try {
	    	
	        // Commands run in text order. The first failure skips the rest, but commands that
	        // already ran stay applied.
	        for (int i = 0; i < commands.size(); i++) {
	        	
	            SetCodeItem command = (SetCodeItem)commands.get(i);
	            SetCodeItem.execute(command, context);
	            
	        }
	        
	    } catch (DriverException dex) {

	        throw new FormatException(element.getName(), "Failed to execute set code: \"" + element.setCode + "\". Error: " + StringUtils.getMessage(dex), element.source);
	        
	    }
	}

	private static Vector parseSetCodes(SetCodeElement element) throws DriverException {
		
		Vector commands = new Vector();
		String delimiter = "\n";
		// Lines are split on "\n", and blank lines are skipped.
		String[] items = StringUtils.split(element.setCode, delimiter);
		
		if (items != null) {
			
			for (int i = 0; i < items.length; i++) {
				
				String item = items[i];
				if (!StringUtils.isBlank(item)) {
					
					int index = item.indexOf('=');
					// The "=" must have at least one character before it, so "=x" and "abc" are
					// rejected. Only the first "=" splits, so "a=b=c" gives prop "a" and value
					// "b=c".
					if (index <= 0) {
						
						throw new FormatException(element.getName(), "Invalid set code: \"" + item + "\".", element.source);
						
					}
					
					String prop = item.substring(0, index).trim();
					String value = item.substring(index + 1).trim();
					
					// A value opening with ''' absorbs the raw following lines, joined with "\n",
					// until one ends with '''. Absorbed lines are not parsed again, since i
					// advances. For example, "q = '''one" then "two'''" give the value "one\ntwo".
					// An unclosed block takes every remaining line.
					if (value.startsWith("'''")) {
						
						value = value.substring(3);
						
						while (!value.endsWith("'''") && (i < items.length - 1)) {
							
							value = value + delimiter + items[++i];
							
						}
						
						if (value.endsWith("'''")) {
							
							value = value.substring(0, value.length() - 3);
							
						}
						
					} else if (value.startsWith("\"")) {
						
						value = value.substring(1);
						if (value.endsWith("\"")) {
							
							value = value.substring(0, value.length() - 1);
							
						}
						
					}
					
					// Every command carries the element's name, item and namespace alongside its
					// own prop and value.
					SetCodeItem command = new SetCodeItem(element.getName(), element.item, prop, value, element.namespace, null);
					commands.add(command);
					
				}
				
			}
			
		}
		
		return commands;
	}

	public String getName() {
		
		return name;
	
	}
	   
}
