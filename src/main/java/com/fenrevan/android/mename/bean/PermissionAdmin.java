/*
 * Permission flags for an admin user as int values, in three groups: top-level authorities, entry
 * permissions in EntryPermission and approval permissions in ApprovalPermission. The nested
 * objects are reached through getEntry and getApproval and are null until set. The whole tree is
 * Serializable.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class PermissionAdmin implements Serializable {
    /**
     * Ints default to 0, so any flag that is never set reads as 0.
     */
    private int HRAuthority, Roster, FinanceAuthority, AttendanceHistory;
    private EntryPermission Entry;
    private ApprovalPermission Approval;

    /**
     * A non-static inner class, so an instance must be created from a PermissionAdmin (outer.new
     * EntryPermission()) and keeps a hidden reference to it; serializing it also serializes that
     * PermissionAdmin.
     */
    public class EntryPermission implements Serializable {
        private int TimeSheet, Leave, Vacation, ChangeLocation,
                MineRen, ChangeProject;
        /**
         * Like the other flags here, 0 until set.
         */
        private int OverTime;

        public int getTimeSheet() {
            return TimeSheet;
        }

        public void setTimeSheet(int timeSheet) {
            TimeSheet = timeSheet;
        }

        public int getLeave() {
            return Leave;
        }

        public void setLeave(int leave) {
            Leave = leave;
        }

        public int getVacation() {
            return Vacation;
        }

        public void setVacation(int vacation) {
            Vacation = vacation;
        }

        public int getChangeLocation() {
            return ChangeLocation;
        }

        public void setChangeLocation(int changeLocation) {
            ChangeLocation = changeLocation;
        }

        public int getMineRen() {
            return MineRen;
        }

        public void setMineRen(int mineRen) {
            MineRen = mineRen;
        }

        public int getChangeProject() {
            return ChangeProject;
        }

        public void setChangeProject(int changeProject) {
            ChangeProject = changeProject;
        }

        public int getOverTime() {
            return OverTime;
        }

        public void setOverTime(int overTime) {
            OverTime = overTime;
        }
    }

    /**
     * Also a non-static inner class with the same outer-instance rule. It covers only timesheet,
     * leave, vacation and overtime; the location, project and MineRen flags exist only on the
     * entry side.
     */
    public class ApprovalPermission implements Serializable {
        private int TimeSheet, Leave, Vacation;
        private int OverTime;

        public int getTimeSheet() {
            return TimeSheet;
        }

        public void setTimeSheet(int timeSheet) {
            TimeSheet = timeSheet;
        }

        public int getLeave() {
            return Leave;
        }

        public void setLeave(int leave) {
            Leave = leave;
        }

        public int getVacation() {
            return Vacation;
        }

        public void setVacation(int vacation) {
            Vacation = vacation;
        }

        public int getOverTime() {
            return OverTime;
        }

        public void setOverTime(int overTime) {
            OverTime = overTime;
        }
    }

    public int getHRAuthority() {
        return HRAuthority;
    }

    public void setHRAuthority(int HRAuthority) {
        this.HRAuthority = HRAuthority;
    }

    public int getRoster() {
        return Roster;
    }

    public void setRoster(int roster) {
        Roster = roster;
    }

    public int getFinanceAuthority() {
        return FinanceAuthority;
    }

    public void setFinanceAuthority(int financeAuthority) {
        FinanceAuthority = financeAuthority;
    }

    public int getAttendanceHistory() {
        return AttendanceHistory;
    }

    public void setAttendanceHistory(int attendanceHistory) {
        AttendanceHistory = attendanceHistory;
    }

    /**
     * Returns null unless setEntry has been called, so callers must check before reading its
     * flags.
     */
    public EntryPermission getEntry() {
        return Entry;
    }

    public void setEntry(EntryPermission entry) {
        Entry = entry;
    }

    /**
     * Returns null unless setApproval has been called.
     */
    public ApprovalPermission getApproval() {
        return Approval;
    }

    public void setApproval(ApprovalPermission approval) {
        Approval = approval;
    }
}
