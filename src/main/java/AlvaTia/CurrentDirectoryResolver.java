/*
 * Returns the process's current working directory as a canonical path, ignoring both arguments,
 * and wraps an IOException in a DriverException that carries this class's name and the error
 * description.
 */
package AlvaTia;

import java.io.File;
import java.io.IOException;

public class CurrentDirectoryResolver implements Formatter {

    @Override
    public String getDirectory(String[] args, String[] permissions)
        throws DriverException {
        try {
            File dir = new File(".");
            return dir.getCanonicalPath();
        } catch (IOException e) {
            throw new DriverException(
                StringUtils.nameOf(this),
                "Could not get current directory: " + StringUtils.describeError(e));
        }
    }
}
