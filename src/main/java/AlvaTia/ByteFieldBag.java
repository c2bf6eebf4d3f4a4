/*
 * Holds ten independent byte fields, each backed by its own AadBuilder, plus an integer position.
 * The getters turn a field's current contents into a byte array. copyTo moves the fields that have
 * content onto a ByteFieldTarget and then hands that target to CipherFactory2.apply. clearAll and
 * isEmpty let one instance be emptied and reused.
 */
package AlvaTia;

public class ByteFieldBag extends BaseEntity {
    private AadBuilder valueBytes = null;
    private AadBuilder keyBytes = null;
    private AadBuilder indexBytes = null;
    private AadBuilder selectorBytes = null;// 选择器字节
    private AadBuilder labelBytes = null;// 标签字节
    private AadBuilder extentBytes = null;// 范围字节
    private AadBuilder hashBytes = null;// 哈希字节
    private AadBuilder tagBytes = null; //标签字节
    private AadBuilder ownerBytes = null;//所属者字节
    private AadBuilder aliasBytes = null;//别名字节
    private int position;//位置

    public ByteFieldBag(){
        valueBytes = new AadBuilder();
        keyBytes = new AadBuilder();
        indexBytes = new AadBuilder();
        selectorBytes = new AadBuilder();
        labelBytes = new AadBuilder();
        extentBytes = new AadBuilder();
        hashBytes = new AadBuilder();
        tagBytes = new AadBuilder();
        ownerBytes = new AadBuilder();
        aliasBytes = new AadBuilder();
        // The builders are created just above, so this reset only starts every field at zero
        // length.
        clearAll();
        position = 0;
    }

    public byte[] getValueBytes() {
        return readBytes(valueBytes);
    }

    public byte[] getKeyBytes() {
        return readBytes(keyBytes);
    }

    public byte[] getSelectorBytes() {
        return readBytes(selectorBytes);
    }

    public byte[] getIndexBytes() {
        return readBytes(indexBytes);
    }

    public byte[] getLabelBytes() {
        return readBytes(labelBytes);
    }

    public byte[] getExtentBytes() {
        return readBytes(extentBytes);
    }

    public byte[] getHashBytes() {
        return readBytes(hashBytes);
    }

    public byte[] getTagBytes() {
        return readBytes(tagBytes);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void copyTo(ByteFieldTarget outBag) {
        copyTo(outBag, true);
    }

    public void copyTo(ByteFieldTarget outBag, boolean copyAlias) {
        // Only fields with content are written, so empty fields leave whatever the target already
        // holds; for example, with only the key filled, outBag.value keeps its old value.
        if (this.valueBytes.size() > 0)
            outBag.value = getValueBytes();
        if (this.keyBytes.size() > 0)
            outBag.key = getKeyBytes();
        // When copyAlias is false, only value and key are copied. Owner and alias bytes are not
        // copied in either branch.
        if (copyAlias){
            if (this.tagBytes.size() > 0)
                outBag.tag = getTagBytes();
            if (this.indexBytes.size() > 0)
                outBag.index = getIndexBytes();
            if (this.selectorBytes.size() > 0)
                outBag.selector = getSelectorBytes();
            if (this.labelBytes.size() > 0)
                outBag.label = getLabelBytes();
            if (this.extentBytes.size() > 0)
                outBag.extent = getExtentBytes();
            if (this.hashBytes.size() > 0)
                outBag.hash = getHashBytes();
        }
        // This runs even when no field was copied.
        CipherFactory2.apply(outBag);
    }

    public void clearAll(){
        this.valueBytes.reset();
        this.keyBytes.reset();
        this.indexBytes.reset();
        this.selectorBytes.reset();
        this.labelBytes.reset();
        this.extentBytes.reset();
        this.hashBytes.reset();
        this.tagBytes.reset();
        this.ownerBytes.reset();
        this.aliasBytes.reset();
    }

    /**
     * Only eight fields count here; owner and alias bytes do not, so a bag holding only those
     * reports true.
     */
    public boolean isEmpty(){
        if(this.keyBytes.size() > 0 ||
                this.valueBytes.size() > 0 ||
                this.indexBytes.size() > 0 ||
                this.selectorBytes.size() > 0 ||
                this.labelBytes.size() > 0 ||
                this.extentBytes.size() > 0 ||
                this.hashBytes.size() > 0 ||
                this.tagBytes.size() > 0
            )
            return false;
        return true;
    }

    /**
     * Each call builds a new array from the builder's current contents.
     */
    private byte[] readBytes(AadBuilder aad){
        return aad.toByteArray();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
