package fr.zalritia.core.connecteurs.esb2.factory;

import fr.zalritia.core.model.LMBMetaModel;

/**
 * Marker type for entity factories. It declares no methods.
 */
public interface LMBFactory<T extends LMBMetaModel> {
}
