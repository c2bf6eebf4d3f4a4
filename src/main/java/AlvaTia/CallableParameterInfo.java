package AlvaTia;

import java.util.ArrayList;

/**
 * The parameters of a call: for each, its name, its mode (java.sql.ParameterMetaData
 * parameterModeIn, parameterModeOut, parameterModeInOut) and its java.sql.Types code.
 */
public class CallableParameterInfo {
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<Integer> modes = new ArrayList<Integer>();
    private final ArrayList<Integer> types = new ArrayList<Integer>();

    public void add(String name, int mode, int sqlType) {
        this.names.add(name);
        this.modes.add(mode);
        this.types.add(sqlType);
    }

    public int size() {
        return this.names.size();
    }

    public String getName(int index) {
        return this.names.get(index);
    }

    public int getMode(int index) {
        return this.modes.get(index);
    }

    public int getType(int index) {
        return this.types.get(index);
    }
}
