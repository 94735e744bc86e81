/*
 * Holds the instruction page address returned by the instruction request, which
 * ShowEquipmentFragment opens as a web page.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.fragment;

public class InstructionDataBean {
    String URL;

    public String getURL(){
        return URL;
    }

    public void setURL(String URL){
        this.URL = URL;
    }
}
