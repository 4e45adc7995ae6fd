package welnovio.dataview;

class OffsetArray {

    public byte[] _mask;  // If null - rectangular aoi
    public int[][][] _offsets;
    public int    _width;
    public int    _height;
    public int    _depth;
    
    public OffsetArray(byte[] mask, int width, int height, int depth ) {
        
        _mask    = mask;
        _width   = width;
        _height  = height;
        _depth   = depth;
        // Offsets are indexed by [width][height][depth].
        _offsets = new int[width][height][depth];
    }

    /**
     * Dimensions must match. A non-null mask must also hold exactly width*height bytes, each equal
     * to the stored mask (so never the same where none is stored); a null mask only checks dimensions.
     */
    boolean same(byte[] mask, int width, int height, int depth) {
        
        if (_width != width) return false;
        
        if (_height != height) return false;
        
        if (_depth != depth) return false;
        
        if ( mask != null ) {
            int ncells = _width*_height;
            if (mask.length != ncells || _mask == null) return false;
            for (int i = 0; i < ncells; i++) {
                if (mask[i] != _mask[i]) return false;
            }            
            return true;
        }
        
        return true;
    }
};
