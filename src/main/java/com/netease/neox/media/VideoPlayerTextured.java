/*
 * Renders MediaPlayer-style playback into a caller-supplied OpenGL texture through a
 * SurfaceTexture. bindTexture attaches the texture to the player once. onFrameAvailable marks a
 * new frame, and updateTexture latches it and returns a transform matrix adjusted for the video's
 * rotation. destroy releases the SurfaceTexture after the parent's teardown.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class VideoPlayerTextured extends VideoPlayerMP implements SurfaceTexture.OnFrameAvailableListener
{
    private boolean m_update_texture = false;
    private int     m_texture_id = 0;
    private SurfaceTexture m_surface_texture = null;
    private float[] m_transform = new float[16];

    public VideoPlayerTextured(Activity context)
    {
        super(context);
    }

    /**
     * Succeeds at most once per instance. It needs a player and a non-zero texture, and
     * m_texture_id is never reset, so later calls, even after destroy, return false.
     */
    public boolean bindTexture(int tex)
    {
        boolean result = false;
        synchronized(this) 
        {
            if (m_player != null && m_texture_id == 0 && tex != 0)
            {
                try
                {
                    m_surface_texture = new SurfaceTexture(tex);
                    m_texture_id = tex;
                    
                    Surface surface = new Surface(m_surface_texture);
                    m_player.setSurface(surface);
                    try
                    {
                        // Only the local Surface wrapper is released here; the SurfaceTexture
                        // itself stays alive for updateTexture.
                        surface.release();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    m_surface_texture.setOnFrameAvailableListener(this);
                    result = true;
                }
                catch(Surface.OutOfResourcesException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public boolean isTextureBound()
    {
        return m_texture_id != 0;
    }

    /**
     * updateTexImage must run on the thread that owns the GL context of the bound texture. The
     * returned array is the shared m_transform buffer, overwritten on every call.
     */
    public float[] updateTexture()
    {
        synchronized(this) 
        {
            if (m_update_texture && m_surface_texture != null)
            {
                m_surface_texture.updateTexImage();
                m_update_texture = false;
            }

            if (m_surface_texture != null)
            {
                m_surface_texture.getTransformMatrix(m_transform);
                // Negating elements 4 to 7 flips the second column of the column-major 4x4 matrix,
                // inverting the V texture axis before rotation by quarter turns is applied.
                m_transform[4] = -m_transform[4];
                m_transform[5] = -m_transform[5];
                m_transform[6] = -m_transform[6];
                m_transform[7] = -m_transform[7];
                nativeRotate(m_transform, getRotation());
                return m_transform;
            }
            return null;
        } 
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        synchronized(this) 
        {
            m_update_texture = true;
        }
    } 

    @Override
    public void destroy()
    {
        super.destroy();
        synchronized(this)
        {
            if (m_surface_texture != null)
            {
                try
                {
                    m_surface_texture.release();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            m_surface_texture = null;
        }
    }
}
