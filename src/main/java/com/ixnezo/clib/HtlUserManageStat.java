/*
 * Holds one managed user entry: index, pindex, creator id, picture id, name and a reminder flag.
 * Lists sort by index ascending, and equals and hashCode both use all six fields, so equal entries
 * share a hash.
 */
package com.ixnezo.clib;

public class HtlUserManageStat implements Comparable<HtlUserManageStat> {
	public boolean is_close_stat_reminder;
	public short index;
	public short pindex;
	public short create_id;
	public byte pic_id;
	public String name;
	
	@Override
    public int compareTo(HtlUserManageStat another) {
        // Shorts widen to int before subtracting, so the difference never overflows: index 3
        // against 10 gives -7, which places 3 first.
        return index - another.index;
    }
	
	
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HtlUserManageStat other = (HtlUserManageStat) obj;
        if (create_id != other.create_id)
            return false;
        if (index != other.index)
            return false;
        if (is_close_stat_reminder != other.is_close_stat_reminder)
            return false;
        // Two null names count as equal, and a null name never equals a non-null one.
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (pic_id != other.pic_id)
            return false;
        if (pindex != other.pindex)
            return false;
        return true;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + create_id;
        result = prime * result + index;
        result = prime * result + (is_close_stat_reminder ? 1231 : 1237);
        // A null name adds 0, which matches the null handling in equals.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + pic_id;
        result = prime * result + pindex;
        return result;
    }
    
    @Override
    public String toString() {
        return "HtlUserManageStat [is_close_stat_reminder=" + is_close_stat_reminder + ", index="
                + index + ", pindex=" + pindex + ", create_id=" + create_id + ", pic_id=" + pic_id
                + ", name=" + name + "]";
    }

}
