// Stand-in for CameraX (not served by the registries here): the base of Preview and ImageAnalysis.
package androidx.camera.core;

public abstract class UseCase {}
