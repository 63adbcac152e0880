// Stand-in for the GPU renderer's camera-texture input filter (com.library.gpuimage, the maker's
// fork of GPUImage for Android): a plain filter object.
package com.library.gpuimage;

public class GPUImageOESFilter extends GPUImageFilter {
}
