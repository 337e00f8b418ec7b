/*
 * Groups the slave device SNs that belong to one master SN. Trigger configs use it to map a slave
 * SN back to its master and to regroup SNs for output.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

public class RfSn {
    public long master_sn;
    public ArrayList<Long> slave_sn;

    /**
     * Leaves slave_sn null until JSON binding or a caller fills it.
     */
    public RfSn() { }
    public RfSn(long m_sn) {
        master_sn = m_sn;
        slave_sn = new ArrayList<Long>();
    }
    public RfSn(long m_sn, long s_sn) {
        master_sn = m_sn;
        slave_sn = new ArrayList<Long>();
        slave_sn.add(s_sn);
    }
    public RfSn(RfSn other) {
        master_sn = other.master_sn;
        if (other.slave_sn != null) {
            // The copy gets its own list, so changing the slaves of one object does not affect the
            // other; a null list stays null.
            slave_sn = new ArrayList<Long>(other.slave_sn.size());
            for (long sn : other.slave_sn) {
                slave_sn.add(sn);
            }
        }
    }

    void addSlave(long s_sn) {
        // A duplicate slave is ignored. slave_sn must be non-null, as the one- and two-argument
        // constructors make it.
        if (!findRfSn(master_sn, s_sn)) {
            slave_sn.add(s_sn);
        }
    }

    boolean containSlaveSn(long s_sn) {
        if (slave_sn != null) {
            for (long sn : slave_sn) {
                if (sn == s_sn) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean findRfSn(long m_sn, long s_sn) {
        // True only when the master matches and the slave is also listed.
        if (m_sn == master_sn) {
            if (slave_sn != null) {
                for (long sn : slave_sn) {
                    if (sn == s_sn) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
