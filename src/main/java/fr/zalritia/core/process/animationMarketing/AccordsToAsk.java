/*
 * Pairs an AM id with one of its condition group ids and a yes/no answer that stays false until
 * setOk is called.
 */
package fr.zalritia.core.process.animationMarketing;

public class AccordsToAsk {

        public Long idAm;
        public Long idConditionGroupe;
        private boolean isOk;

        public AccordsToAsk(Long idAm, Long idConditionGroupe){
            this.idAm = idAm;
            this.idConditionGroupe = idConditionGroupe;
        }

        public boolean isOk() {
            return isOk;
        }

        public void setOk(boolean ok) {
            isOk = ok;
        }


}
