/*
 * Passes each lifecycle call on to every Lifecycle in the list, in list order; a null list makes
 * each call a no-op.
 */
package AlvaTia;

import java.util.List;

class CompositeTask implements Lifecycle {
    @Override
    public void init() throws Exception {
        if (tasks != null) {
            // An exception from one task ends the loop, so the tasks after it are not initialized.
            for (Lifecycle l : tasks) {
                l.init();
            }
        }
    }

    @Override
    public void close() throws Exception {
        if (tasks != null) {
            for (Lifecycle l : tasks) {
                l.close();
            }
        }
    }

    @Override
    public void setTable(TableIdentifier table) throws Exception {
        if (tasks != null) {
            for (Lifecycle l : tasks) {
                l.setTable(table);
            }
        }
    }

    public CompositeTask(List<Lifecycle> tasks) {
        this.tasks = tasks;
    }

    private final List<Lifecycle> tasks;

}
