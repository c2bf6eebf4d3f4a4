package AlvaTia;

import java.util.List;

/**
 * Parses command line arguments against a set of options.
 */
public class CommandLineParser {
    public static final String NODE_ID_OPTION = "-nodeid";
    public static final String BUILD_OPTION = "-build";
    public static final String VERSION_OPTION = "-version";
    public static final String STDIN_OPTION = "-stdin";
    public static final String INFO_OPTION = "-info";
    /** The connection string, with or without the jdbc:mongodb: prefix. */
    public static final String CONNECTION_OPTION = "-connection";
    /** The SQL to run; a bare argument is taken as the query too. */
    public static final String QUERY_OPTION = "-query";
    public static final String QUERY_ARGUMENT = "";

    /**
     * Parses the program's arguments against the options the driver's command line knows.
     */
    public static CommandLine parse(String[] args) throws DriverException {
        CommandOptions options = new CommandOptions()
                .add(new CommandOption(NODE_ID_OPTION, false, false, false))
                .add(new CommandOption(BUILD_OPTION, false, false, false))
                .add(new CommandOption(VERSION_OPTION, false, false, false))
                .add(new CommandOption(STDIN_OPTION, false, false, false))
                .add(new CommandOption(INFO_OPTION, false, false, false))
                .add(new CommandOption(CONNECTION_OPTION, true, false, false))
                .add(new CommandOption(QUERY_OPTION, true, false, false))
                .add(new CommandOption(QUERY_ARGUMENT, true, false, false));
        return new CommandLineParser().parse(options, args);
    }

    /**
     * Prints the title, then runs the console application over the parsed command line.
     */
    public static void run(ConsoleApp app, CommandLine commandLine, String title) throws Exception {
        System.out.println(title);
        app.run(commandLine);
    }

    /**
     * Parses the given arguments; arguments without a leading dash are matched to the option named "".
     *
     * @param options              the known options
     * @param commandLineArguments the arguments to parse
     * @return the parsed command line
     * @throws DriverException if an option is unknown or a required value is missing
     */
    public ParsedCommandLine parse(CommandOptions options, String[] commandLineArguments) throws DriverException {
        List<CommandOption> t = options.getOptions();
        for (CommandOption x : t) {
            x.reset();
            //resetting to prepare for parsing
        }
        this.options = options;
        commandLine = new ParsedCommandLine();
        if (commandLineArguments == null) {
            commandLineArguments = new String[0];
        }
        for (int i = 0; i < commandLineArguments.length; i++) {
            String v = commandLineArguments[i];
            if (v.startsWith("--") || v.startsWith("-")) {
                String key = v;
                if (!options.hasOption(key)) {
                    throw new DriverException("CommandLineParser", DriverUtils.format(Messages.UNKNOWN_OPTION, new String[]{key}));
                }
                CommandOption opt = this.options.getOption(key);
                if (opt.hasArg()) {
                    String nextKey = i < (commandLineArguments.length - 1) ? commandLineArguments[i + 1] : null;
                    boolean isNextKeyValue = nextKey != null && (!(nextKey.startsWith("--") || nextKey.startsWith("-")) || !options.hasOption(nextKey));
                    if (isNextKeyValue) {
                        opt.addValue(ValueParser.parse(nextKey));
                        i++;
                    } else if (!opt.hasOptionalArg()) {
                        //cmd option is found, but value is not available
                        throw new DriverException("CommandLineParser", DriverUtils.format(Messages.MISSING_OPTION_VALUE, new String[]{key}));
                    }
                }

                commandLine.addOption(opt);
            } else {
                String key = "";
                if (!options.hasOption(key)) {
                    throw new DriverException("CommandLineParser", DriverUtils.format(Messages.UNKNOWN_OPTION, new String[]{v}));
                }
                CommandOption opt = this.options.getOption(key);
                opt.addValue(ValueParser.parse(v));
                commandLine.addOption(opt);
            }
        }

        List<CommandOption> go = options.getOptions();
        for (CommandOption x : go) {
            if (x.isRequired()) {
                if (0 == x.getValues().size()) {
                    throw new DriverException("CommandLineParser", DriverUtils.format(Messages.MISSING_OPTION_VALUE, new String[]{x.getName()}));
                }
            }
        }
        return commandLine;
    }

    private ParsedCommandLine commandLine;
    private CommandOptions options;
}
