package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * The options a command line may hold.
 */
public class CommandOptions {
    private final List<CommandOption> options = new ArrayList<>();

    public CommandOptions add(CommandOption option) {
        options.add(option);
        return this;
    }

    public List<CommandOption> getOptions() {
        return options;
    }

    public boolean hasOption(String name) {
        return getOption(name) != null;
    }

    public CommandOption getOption(String name) {
        for (CommandOption option : options) {
            if (option.getName().equalsIgnoreCase(name)) {
                return option;
            }
        }
        return null;
    }
}
