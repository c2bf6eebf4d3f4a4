/*
 * Runs two record filters in sequence, each on a fresh RecordSet built from the input's source.
 * When a stage sets result columns they become the next stage's input columns, and the last
 * columns set by any stage are copied back to the caller's record set at the end.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains two record filter stages
 */
class ChainedStage implements RecordFilter
{
    private List<RecordFilter> stages;

    public ChainedStage(RecordFilter stage1, RecordFilter stage2)
    {
        stages = new ArrayList<RecordFilter>();

        stages.add(stage1);
        stages.add(stage2);
    }


    @Override
    public void process(RecordSet rs) throws Exception
    {

        if (stages == null)
        {
            return;
        }

        ColumnInfo2[] cols = null;

        // Stages never see the caller's record set; only resultColumns is written back to it after
        // the loop.
        RecordSet rset = new RecordSet(rs.source, rs.columns);
        for (RecordFilter s : stages)
        {
            s.process(rset);

            if (rset.resultColumns != null)
            {
                cols = rset.resultColumns;
                rset = new RecordSet(rs.source, cols);
                continue;
            }

            rset = new RecordSet(rs.source, rset.columns);
        }

        // Stays null if no stage set result columns, which clears any earlier value on rs.
        rs.resultColumns = cols;
    } // process

} // ChainedStage
