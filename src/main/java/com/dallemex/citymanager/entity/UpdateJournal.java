package com.dallemex.citymanager.entity;

import java.util.List;

/**
 * assets/update_journal.json：{"journal":[{"versionNo":"","updateTime":"","updateInfo":""}]}
 */
public class UpdateJournal {
    private List<Journal> journal;

    public List<Journal> getJournal() {
        return journal;
    }

    public static class Journal {
        private String versionNo;
        private String updateTime;
        private String updateInfo;

        public String getVersionNo() {
            return versionNo;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }
    }
}
