package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * The options found on a command line, with their values.
 */
public class CommandLine {
    private final List<CommandOption> found = new ArrayList<>();

    public void addOption(CommandOption option) {
        if (!found.contains(option)) {
            found.add(option);
        }
    }

    public boolean hasOption(String name) {
        return getOption(name) != null;
    }

    /** The last value given to the option, or null. */
    public String getValue(String name) {
        CommandOption option = getOption(name);
        if (option == null || option.getValues().isEmpty()) {
            return null;
        }
        return option.getValues().get(option.getValues().size() - 1);
    }

    private CommandOption getOption(String name) {
        for (CommandOption option : found) {
            if (option.getName().equalsIgnoreCase(name)) {
                return option;
            }
        }
        return null;
    }
}
