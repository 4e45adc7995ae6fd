package welnovio.util;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RasterOp;
import java.awt.image.WritableRaster;

/**
 * Rescales the samples of a raster into a byte raster: dst = src * scale + offset, clamped to
 * 0..255. The samples are read as unsigned values of the source buffer's type. Cells whose
 * region-map byte is 0 or less are masked and get 0; a null map masks nothing.
 */
public class MaskedRescaleOp implements RasterOp {

	protected float _scale;
	protected float _offset;
	protected byte[] _regionMap;

	public MaskedRescaleOp(float scale, float offset, byte[] regionMap) {
		_scale = scale;
		_offset = offset;
		_regionMap = regionMap;
	}

	public WritableRaster filter(Raster src, WritableRaster dst) {
		if (dst == null) dst = createCompatibleDestRaster(src);
		int width = src.getWidth();
		int height = src.getHeight();
		// number of values of the source type: a negative sample is its unsigned value less this
		double range = Math.pow(2, DataBuffer.getDataTypeSize(src.getDataBuffer().getDataType()));
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int value = 0;
				if (_regionMap == null || _regionMap[x + y * width] > 0) {
					double u = src.getSample(src.getMinX() + x, src.getMinY() + y, 0);
					if (u < 0) u += range;
					value = (int) Math.max(0, Math.min(255, Math.round(u * _scale + _offset)));
				}
				dst.setSample(dst.getMinX() + x, dst.getMinY() + y, 0, value);
			}
		}
		return dst;
	}

	public Rectangle2D getBounds2D(Raster src) {
		return src.getBounds();
	}

	public WritableRaster createCompatibleDestRaster(Raster src) {
		return src.createCompatibleWritableRaster();
	}

	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		if (dstPt == null) dstPt = new Point2D.Float();
		dstPt.setLocation(srcPt);
		return dstPt;
	}

	public RenderingHints getRenderingHints() {
		return null;
	}

} // class MaskedRescaleOp
