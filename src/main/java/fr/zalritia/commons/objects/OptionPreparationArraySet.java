/*
 * Keeps a list of preparation options in which adding an equal option increments its qty instead
 * of storing a second entry.
 */
package fr.zalritia.commons.objects;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OptionPreparationArraySet<T extends OptionPreparation> extends ArrayList<T> {

    public OptionPreparationArraySet(){
        super();
    }

    public OptionPreparationArraySet(ArrayList<T> content){
        super(content);
    }

    /**
     * Relies on OptionPreparation.equals, which ignores qty.
     */
    public void addOptions(T option){
        for(T _opt : this){
           if(_opt.equals(option)){
               _opt.qty = _opt.qty.add(BigDecimal.ONE);
               return;
           }
        }
        super.add(option);
    }

}
