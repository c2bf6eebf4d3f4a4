package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * One command-line option: its name, whether it takes a value, and the values given to it.
 */
public class CommandOption {
    private final String name;
    private final boolean hasArg;
    private final boolean optionalArg;
    private final boolean required;
    private final List<String> values = new ArrayList<>();

    public CommandOption(String name, boolean hasArg, boolean optionalArg, boolean required) {
        this.name = name;
        this.hasArg = hasArg;
        this.optionalArg = optionalArg;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public boolean hasArg() {
        return hasArg;
    }

    public boolean hasOptionalArg() {
        return optionalArg;
    }

    public boolean isRequired() {
        return required;
    }

    public List<String> getValues() {
        return values;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public void reset() {
        values.clear();
    }
}
