/*
 * Colors data values by the filter slices they fall in. It keeps three lists aligned by bucket
 * index: the slices in a FilterClassification, one color per slice in a DiscreteColorScheme, and
 * one visibility per slice. Bucket -1 is the "Not in workspace" bucket, whose visibility is held
 * separately. color() either uses the single bucket a value falls in or, when matchAllBuckets is
 * set, blends every matched bucket.
 */
package torrerio.mapping;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.CategoricalClassification;
import torrerio.data.Data;
import torrerio.data.FilterClassification;
import torrerio.data.Slice;

public class FilterMapping extends Mapping {
	protected boolean _matchAllBuckets;
	protected Vector _visibility; // of Floats
	protected float _nullBucketVisibility; // visibility for the "not in workspace" bucket, if any
	
	public FilterMapping() {
		DiscreteColorScheme colors = new DiscreteColorScheme();
		
		// Default color 				
		colors.setUnknown(new Color(240,240,240));
		
		FilterClassification classification = new FilterClassification();
		classification.setNullBucketLabel("Not in workspace");
		
		setClassification(classification);
		setColorScheme(colors);
		setTitle("Filters");
		setShape(0);
		setDescription("Filters");
		_matchAllBuckets = false;
		_nullBucketVisibility = 1.0f;
	}
	
	/**
	 * The default color is taken from the bright scheme using the bucket count before this slice
	 * is added, minus one, against 8 buckets. Colors, slices and visibilities are appended in step
	 * so their indices stay equal.
	 */
	public void addSlice(Slice slice,Color color) {
		DiscreteColorScheme colors = (DiscreteColorScheme)colorScheme();
		FilterClassification classification = (FilterClassification)classification();
		
		if (color == null) {
			int numBuckets = classification.numBuckets();
			color = ColorScheme.brightColorScheme.color(numBuckets-1,8);
		}
		colors.add(color);
		classification.add(slice);
		addVisibility(1.0f); // By default, new additions are fully visible
	}
	
	protected void addVisibility(float visibility) {
		if (_visibility == null) {
			_visibility = new Vector();
		}
		_visibility.addElement(new Float(visibility));
	}
	
	/**
	 * Inserts at the bucket's position, shifting later visibilities up; bucket -1 instead replaces
	 * the separate null-bucket visibility.
	 */
	protected void addVisibility(int bucket,float visibility) {
		if (_visibility == null) {
			_visibility = new Vector();
		}
		if (bucket != -1) {
			_visibility.insertElementAt(new Float(visibility),bucket);
		}
		else {
			_nullBucketVisibility = visibility;
		}
	}
	
	
	public Color color(Object value) {
		CategoricalClassification classification = 
			(CategoricalClassification)_classification;
		Color color = null;
		
		if (classification instanceof FilterClassification) {
			Data dataValue = (Data)value;
			// Each matched bucket's color is dimmed by its own visibility and folded into a
			// running blend, so matches c1, c2, c3 give blend(blend(c1,c2),c3); with no matches
			// the result is null.
			if (_matchAllBuckets) {
				Vector buckets = ((FilterClassification)classification).buckets(dataValue);
				int numBucketsMatched = buckets.size();
				int numBuckets = classification().numBuckets();
				Enumeration e = buckets.elements();
				while (e.hasMoreElements()) {
					int bucket = ((Integer)e.nextElement()).intValue();
					// Bucket 0 is left out of the blend when the value
					// matches other buckets as well
					if (numBucketsMatched > 1 && bucket == 0) continue; 
					Color bucketColor = _colorScheme.color(bucket,numBuckets);
					bucketColor = ColorScheme.visibleColor(bucketColor,visibility(bucket));
					color = (color == null) ? bucketColor : ColorScheme.blend(color,bucketColor);
				}
				return color;
			}
			else {
				int bucket = classification.bucket(dataValue);
				color = _colorScheme.color(bucket,classification.numBuckets());
				color = ColorScheme.visibleColor(color,visibility(bucket));
			}
		}
		else {
			int bucket =  classification.bucket(value);
			color = _colorScheme.color(bucket,classification.numBuckets());
		}

		return color;		
	}
	
	public boolean matchAllBuckets() {
		return _matchAllBuckets;
	}
	
	/**
	 * Bucket -1 has no entry in the list, so it is ignored.
	 */
	public void removeVisibility(int bucket) {
		if (bucket != -1) {
			_visibility.removeElementAt(bucket);
		}
	}
	
	public void setMatchAllBuckets(boolean matchAllBuckets) {
		_matchAllBuckets = matchAllBuckets;
	}
	
	public void setVisibility(int bucket,float visibility) {
		if (bucket == -1) {
			_nullBucketVisibility = visibility;
		}
		else {
			_visibility.setElementAt(new Float(visibility),bucket);
		}
	}
	
	public float visibility(int bucket) {
		if (bucket == -1) {
			return _nullBucketVisibility;
		}
		return ((Float)_visibility.elementAt(bucket)).floatValue();
	}
}
