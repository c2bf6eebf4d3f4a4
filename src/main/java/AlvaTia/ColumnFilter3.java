/*
 * Hides columns by name prefix: filter rebuilds the record set's visible columns from all of its
 * columns, keeping, in their original order, those whose names start with none of the configured
 * prefixes. With no prefixes set, filter returns and leaves visibleColumns unchanged.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

public class ColumnFilter3 implements RecordFilter {

    private String[] excludedPrefixes = null;
    
    public void setExcludedPrefixes(String[] prefixes){
        excludedPrefixes = prefixes;
    }

    @Override
    public void filter(RecordSet records) throws Exception {
    	
    	if(excludedPrefixes == null)
    	return;
        
        // Keep only the columns whose names start with none of the excluded prefixes.
        List cols = new ArrayList();
        
        String[] prefixes = excludedPrefixes;
        for (ColumnInfo2 column: records.columns) {
            boolean excluded = false;
			for(String prefix: prefixes){
				// An empty prefix matches every name, so it hides all columns.
				if (column.getName().startsWith(prefix)) {
					excluded = true;
					break;
				}
			}
			if (!excluded) {
            	cols.add(column);
			}
			
        }
        records.visibleColumns = (ColumnInfo2[])cols.toArray(new ColumnInfo2[0]);
    }
}
