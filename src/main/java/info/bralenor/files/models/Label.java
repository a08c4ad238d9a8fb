package info.bralenor.files.models;

/**
 * A named value. Equality depends on the name alone.
 */
public class Label {
		
	private String name = "";
	private String value = "";
		
	/**
	 * Sets the label name to the given string.
	 * @param itemName The name. 
	 */
	public Label(String itemName) {
		name  = itemName;
	}
	
	/**
	 * Gets the label name.
	 * @return
	 */
	public String getName() {
		return name;
	}
		
	/***
	 * Sets the value of this label.
	 * 
	 * @param labelValue
	 */
	public void setValue(String labelValue) {
		value = labelValue;
	}
	
	/***
	 * Gets the label value.
	 * 
	 * @return
	 */
	public String getValue() {
		return value;
	}
	
    /**
     * Two labels are equal if they have the same name.
     * 
     * @param o The given Object.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Label)) {
            return false;
        }
        Label loc = (Label) o;
        // The value is ignored, so two labels with the same name and different values are equal.
        return this.name.equals(loc.getName());
    }	
}
