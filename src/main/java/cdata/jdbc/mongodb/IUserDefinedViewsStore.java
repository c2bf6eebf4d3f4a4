/*
 * Lists user-defined view names and returns the stored text of one view by name.
 */
package cdata.jdbc.mongodb;

import java.util.List;

public interface IUserDefinedViewsStore {
    List<String> listViews();

    String getView(String name);
}
