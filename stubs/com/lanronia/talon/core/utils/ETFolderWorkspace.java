/*
 * Stand-in for the Eclipse workspace (org.eclipse.core.resources), whose implementation needs the OSGi runtime: a
 * folder whose sub-folders are the projects. The workspace, its root, projects, files, deltas and events are
 * java.lang.reflect.Proxy handles that answer only the methods called on them.
 */
package com.lanronia.talon.core.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Refreshing the root (<code>refreshLocal</code>) compares the folder with its last scan and sends one
 * {@link IResourceChangeEvent} whose delta holds an ADDED, CHANGED or REMOVED child per file, as Eclipse's refresh does.
 * The first refresh finds every file added.
 */
public final class ETFolderWorkspace {

    private final File folder;
    private final List<IResourceChangeListener> listeners = new CopyOnWriteArrayList<IResourceChangeListener>();
    private final IWorkspaceRoot root;
    private Map<String, String> lastScan = new TreeMap<String, String>();

    private ETFolderWorkspace(File folder) {
        this.folder = folder.getAbsoluteFile();
        this.root = handle(IWorkspaceRoot.class, "/", (self, method, args) -> { //$NON-NLS-1$
            switch (method) {
            case "getFile": //$NON-NLS-1$
                return file((IPath) args[0]);
            case "getProject": //$NON-NLS-1$
                return project((String) args[0]);
            case "getProjects": //$NON-NLS-1$
                // Every sub-folder whose name does not start with a dot counts as a project here,
                // whereas Eclipse's getProjects gives only the projects created in or imported
                // into the workspace.
                File[] folders = this.folder.listFiles(f -> f.isDirectory() && !f.getName().startsWith(".")); //$NON-NLS-1$
                return Stream.of((folders == null) ? new File[0] : folders).map(File::getName).sorted()
                        .map(this::project).toArray(IProject[]::new);
            case "getLocation": //$NON-NLS-1$
                return new Path(this.folder.getPath());
            case "getType": //$NON-NLS-1$
                return IResource.ROOT;
            // The depth and monitor arguments are ignored and each call rescans the whole folder,
            // whereas Eclipse refreshes only the given resource to the given depth.
            case "refreshLocal": //$NON-NLS-1$
                refresh();
                return null;
            default:
                throw new UnsupportedOperationException(method);
            }
        });
    }

    /**
     * @param folder The workspace folder.
     * @return A workspace over the folder.
     */
    public static IWorkspace create(File folder) {
        ETFolderWorkspace workspace = new ETFolderWorkspace(folder);
        return handle(IWorkspace.class, workspace.folder, (self, method, args) -> {
            switch (method) {
            case "getRoot": //$NON-NLS-1$
                return workspace.root;
            case "addResourceChangeListener": //$NON-NLS-1$
                workspace.listeners.add((IResourceChangeListener) args[0]);
                return null;
            default:
                throw new UnsupportedOperationException(method);
            }
        });
    }

    /**
     * @param project A project.
     * @return The full paths of the files under the project's folder, in path order.
     */
    static List<IPath> members(IProject project) {
        java.nio.file.Path dir = project.getLocation().toFile().toPath();
        try (Stream<java.nio.file.Path> files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile).map(file -> dir.relativize(file).toString()).sorted()
                    .map(file -> project.getFullPath().append(file)).collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<IPath>();
        }
    }

    private IProject project(String name) {
        File location = new File(folder, name);
        return handle(IProject.class, "/" + name, (self, method, args) -> { //$NON-NLS-1$
            switch (method) {
            case "getName": //$NON-NLS-1$
                return name;
            case "getFullPath": //$NON-NLS-1$
                return new Path("/" + name); //$NON-NLS-1$
            case "getLocation": //$NON-NLS-1$
                return new Path(location.getPath());
            case "getType": //$NON-NLS-1$
                return IResource.PROJECT;
            default:
                throw new UnsupportedOperationException(method);
            }
        });
    }

    private IFile file(IPath fullPath) {
        File location = new File(folder, fullPath.toString());
        return handle(IFile.class, fullPath.toString(), (self, method, args) -> {
            switch (method) {
            case "getFullPath": //$NON-NLS-1$
                return fullPath;
            case "getLocation": //$NON-NLS-1$
                return new Path(location.getPath());
            case "exists": //$NON-NLS-1$
                // This checks the disk directly, whereas Eclipse's exists is true only for files
                // its resource tree holds, so a file written but not yet refreshed already exists
                // here.
                return location.isFile();
            case "getName": //$NON-NLS-1$
                return fullPath.lastSegment();
            case "getFileExtension": //$NON-NLS-1$
                return fullPath.getFileExtension();
            case "getCharset": //$NON-NLS-1$
                // Always UTF-8 here, whereas Eclipse derives a file's charset from its content,
                // its settings or the workspace encoding.
                return "UTF-8"; //$NON-NLS-1$
            case "getType": //$NON-NLS-1$
                return IResource.FILE;
            default:
                throw new UnsupportedOperationException(method);
            }
        });
    }

    private void refresh() {
        Map<String, String> scan = new TreeMap<String, String>();
        for (IProject project : root.getProjects()) {
            for (IPath path : members(project)) {
                File file = new File(folder, path.toString());
                scan.put(path.toString(), file.lastModified() + "/" + file.length()); //$NON-NLS-1$
            }
        }
        List<IResourceDelta> children = new ArrayList<IResourceDelta>();
        scan.forEach((path, stamp) -> {
            if (!stamp.equals(lastScan.get(path))) {
                children.add(delta(file(new Path(path)), lastScan.containsKey(path) ? IResourceDelta.CHANGED
                        : IResourceDelta.ADDED, new ArrayList<IResourceDelta>()));
            }
        });
        lastScan.keySet().stream().filter(path -> !scan.containsKey(path))
                .forEach(path -> children.add(delta(file(new Path(path)), IResourceDelta.REMOVED, new ArrayList<IResourceDelta>())));
        lastScan = scan;
        if (!children.isEmpty()) {
            // Each file's delta is a direct child of the root delta, whereas Eclipse nests file
            // deltas under the deltas of their project and folders.
            IResourceDelta delta = delta(root, IResourceDelta.CHANGED, children);
            IResourceChangeEvent event = handle(IResourceChangeEvent.class, delta, (self, method, args) -> {
                if (method.equals("getDelta")) { //$NON-NLS-1$
                    return delta;
                }
                throw new UnsupportedOperationException(method);
            });
            for (IResourceChangeListener listener : listeners) {
                listener.resourceChanged(event);
            }
        }
    }

    private static IResourceDelta delta(IResource resource, int kind, List<IResourceDelta> children) {
        return handle(IResourceDelta.class, new Object(), (self, method, args) -> {
            switch (method) {
            case "getResource": //$NON-NLS-1$
                return resource;
            case "getKind": //$NON-NLS-1$
                return kind;
            case "getFlags": //$NON-NLS-1$
                // Always 0 here, whereas Eclipse sets the CONTENT flag on the delta of a file
                // whose contents changed.
                return 0;
            case "accept": //$NON-NLS-1$
                IResourceDeltaVisitor visitor = (IResourceDeltaVisitor) args[0];
                if (visitor.visit((IResourceDelta) self)) {
                    for (IResourceDelta child : children) {
                        child.accept(visitor);
                    }
                }
                return null;
            default:
                throw new UnsupportedOperationException(method);
            }
        });
    }

    private static <T> T handle(Class<T> type, Object id, Answers answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new Handle(id, answers)));
    }

    /**
     * What a handle answers, by method name.
     */
    private interface Answers {
        Object answer(Object self, String method, Object[] args) throws Exception;
    }

    /**
     * A proxy handle, equal to the handles with the same identity.
     */
    private static final class Handle implements InvocationHandler {

        private final Object id;
        private final Answers answers;

        Handle(Object id, Answers answers) {
            this.id = id;
            this.answers = answers;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
            case "equals": //$NON-NLS-1$
                return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                        && Proxy.getInvocationHandler(args[0]) instanceof Handle
                        && ((Handle) Proxy.getInvocationHandler(args[0])).id.equals(id);
            case "hashCode": //$NON-NLS-1$
                return id.hashCode();
            case "toString": //$NON-NLS-1$
                return id.toString();
            default:
                return answers.answer(proxy, method.getName(), args);
            }
        }
    }
}
