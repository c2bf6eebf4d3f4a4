package AlvaTia;

public interface CursorSource extends BaseWriter
{
    // marker interface
}
