/*
 * Stand-in for the IDE's configuration manager (the IDE's core plug-ins are not served by any registry): the
 * registered datasources and the SQL files' bindings to them, in memory.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the datasources and tells the model change listeners when one is renamed or removed.
 */
public final class ETConfigurationManager {

    private static final SQLEditorConfigModel CONFIG_MODEL = new SQLEditorConfigModel();
    private static final List<Datasource> DATASOURCES = new CopyOnWriteArrayList<Datasource>();
    private static final List<IETModelChangeListener> LISTENERS = new CopyOnWriteArrayList<IETModelChangeListener>();

    private ETConfigurationManager() {
    }

    /**
     * @return The SQL files' configuration.
     */
    public static SQLEditorConfigModel getSQLEditorConfigModel() {
        return CONFIG_MODEL;
    }

    /**
     * @param datasource The alias or the unique identifier of a datasource.
     * @return Its content provider, or <code>null</code> if none is registered.
     */
    public static IETContentProvider getContentProviderforDatasource(String datasource) {
        for (Datasource candidate : DATASOURCES) {
            if (candidate.alias.equals(datasource) || candidate.uniqueIdentifier.equals(datasource)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * @param alias The datasource's alias.
     * @param uniqueIdentifier The datasource's fixed identifier.
     * @return The registered datasource.
     */
    public static IETDatasource addDatasource(String alias, String uniqueIdentifier) {
        Datasource datasource = new Datasource(alias, uniqueIdentifier);
        DATASOURCES.add(datasource);
        return datasource;
    }

    /**
     * Renames a datasource and tells the listeners (type 3, with the previous alias).
     * @param datasource A registered datasource.
     * @param alias The new alias.
     */
    public static void renameDatasource(IETDatasource datasource, String alias) {
        String previous = datasource.getAlias();
        ((Datasource) datasource).alias = alias;
        fire(new ETDatasourceChangedEvent(datasource, 3, previous));
    }

    /**
     * Removes a datasource and tells the listeners (type 1).
     * @param datasource A registered datasource.
     */
    public static void removeDatasource(IETDatasource datasource) {
        DATASOURCES.remove(datasource);
        fire(new ETDatasourceChangedEvent(datasource, 1, datasource.getAlias()));
    }

    /**
     * @param listener Hears datasource renames and removals.
     */
    public static void addModelChangeListener(IETModelChangeListener listener) {
        LISTENERS.add(listener);
    }

    private static void fire(IETModelChangeEvent event) {
        for (IETModelChangeListener listener : LISTENERS) {
            listener.onModelChanged(event);
        }
    }

    /**
     * A datasource, which is its own content provider.
     */
    private static final class Datasource implements IETDatasource, IETDBContentProvider {

        private volatile String alias;
        private final String uniqueIdentifier;

        Datasource(String alias, String uniqueIdentifier) {
            this.alias = alias;
            this.uniqueIdentifier = uniqueIdentifier;
        }

        public String getAlias() {
            return alias;
        }

        public String getUniqueIdentifier() {
            return uniqueIdentifier;
        }

        public IETDatasource getNativeDatasource() {
            return this;
        }
    }
}
