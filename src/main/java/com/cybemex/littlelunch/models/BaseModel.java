package com.cybemex.littlelunch.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fensavel.file.FileUtils;
import com.fensavel.utils.AppLog;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Base class for model object.
 */
public class BaseModel implements Parcelable
{
	/**
	 * Simple set of properties that can be applied to the model, used
	 * for importing, exporting and serialization.
	 */
	protected String[] modelProperties = null;

	/**
	 * No-argument constructor; subclasses fill modelProperties themselves, and until they do,
	 * saving and toString see no properties.
	 */
	public BaseModel()
	{
	}

	@SuppressWarnings("unchecked")
	public BaseModel(Parcel in)
	{
	}

	/**
	 * Save the models properties to file as a serialized dictionary
	 */
	public boolean saveToFile(String filePath)
	{
		// Stays false on a missing path or a null dictionary; otherwise it carries whatever
		// FileUtils.writeObject reports.
		boolean result = false;
		if (filePath != null && filePath.length() > 0)
		{
			// get a serialized map of the models properties
			HashMap<String, Object> modelDictionary = this.propertiesAsDictionary();

			// The base propertiesAsDictionary never returns null, so this branch is only reachable
			// through an override.
			if (modelDictionary != null)
			{
				result = FileUtils.writeObject(modelDictionary, filePath, true);
			}
			else
			{
				AppLog.logFrom("ERROR saving project, could not create project properties", AppLog.LogLevel.WARNING, this);
			}
		}
		else
		{
			AppLog.logFrom("ERROR saving project, invalid file path", AppLog.LogLevel.WARNING, this);
		}

		return result;
	}

	/**
	 * Retrieves a model properties value based on it's property name
	 * @param propertyKey name of the property to retrieve
	 * @return value of property, or null otherwise
	 */
	public Object getValueForKey(String propertyKey)
	{
		// Null is returned both for a property whose value is null and for any lookup failure, so
		// callers cannot tell the two apart.
		Object value = null;

		// make sure we have a property name
		if (propertyKey != null && propertyKey.length() > 0)
		{
			// getDeclaredField only searches the runtime class's own fields, so fields inherited
			// from a superclass are not found. The field must also be reachable from this package,
			// or get throws IllegalAccessException, which is logged below.
			try
			{
				// try to get the field for the specified property
				Field property = this.getClass().getDeclaredField(propertyKey);
				if (property != null)
				{
					// pull the value for the field
					value = property.get(this);
				}
				else
				{
					AppLog.logFrom("ERROR getting model property[" + propertyKey + "] value, could not create field", AppLog.LogLevel.WARNING, this);
				}
			}
			catch (Exception ex)
			{
				AppLog.logFrom("ERROR getting model property[" + propertyKey + "]: " + ex, AppLog.LogLevel.ERROR, this);
			}
		}
		else
		{
			AppLog.logFrom("ERROR getting model property value, invalid property", AppLog.LogLevel.WARNING, this);
		}

		return value;
	}

	/**
	 * Sets a model properties value based on it's property name
	 * @param propertyKey name of the property to set
	 * @param value value to apply to the property
	 */
	public void setValueForKey(String propertyKey, Object value)
	{
		// make sure we have a property name
		if (propertyKey != null && propertyKey.length() > 0)
		{
			// A value of the wrong type makes set throw, and the field keeps its old value. An
			// Integer unboxes into an int field.
			try
			{
				AppLog.log("set MODELprop[" + propertyKey + "]: " + value);

				// try to get the field for the specified property
				Field property = this.getClass().getDeclaredField(propertyKey);
				if (property != null)
				{
					// apply the value to the field
					property.set(this, value);
				}
				else
				{
					AppLog.logFrom("ERROR setting model property, unable to get field for property[" + propertyKey + "]", AppLog.LogLevel.WARNING, this);
				}
			}
			catch (Exception ex)
			{
				AppLog.logFrom("ERROR setting model property[" + propertyKey + "]: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR setting model property[" + propertyKey + "]", ex, this);
			}
		}
		else
		{
			AppLog.logFrom("ERROR setting model property, invalid property name", AppLog.LogLevel.WARNING, this);
		}
	}


	/**
	 * Updates the models properties based on a serialized map of those properties.
	 * @param propertyMap Map of properties to be applied to the model
	 */
	public void setPropertiesFromDictionary(HashMap<String, Object> propertyMap)
	{
		if (propertyMap != null)
		{
			// Keys with null values are skipped, so they never clear a field. Unknown or failing
			// keys are logged by setValueForKey and the loop carries on.
			for (String fieldKey: propertyMap.keySet())
			{
				try
				{
					Object propertyValue = propertyMap.get(fieldKey);
					if (propertyValue != null)
					{
						this.setValueForKey(fieldKey, propertyValue);
					}
				}
				catch (Exception ex)
				{
					AppLog.logFrom("ERROR applying properties to model, invalid property key[" + fieldKey + "]", AppLog.LogLevel.ERROR, this);
				}
			}
		}
		else
		{
			AppLog.logFrom("ERROR applying properties to model, invalid dictionary", AppLog.LogLevel.WARNING, this);
		}
	}

	/**
	 * Return a hash map of the objects values (so it can be serialized)
	 * @return Map of object values
	 */
	public HashMap<String, Object> propertiesAsDictionary()
	{
		// Always returns a map, empty when no properties are declared.
		HashMap<String, Object> propertyMap = new HashMap<String, Object>();

		// make sure we've got a list of model properties
		if (modelProperties != null && modelProperties.length > 0)
		{
			// A name that fails lookup is left out of the map instead of aborting the export.
			for (String fieldKey: modelProperties)
			{
				try
				{
					// try to get the field for the specified property
					Field property = this.getClass().getDeclaredField(fieldKey);
					if (property != null)
					{
						// pull the value for the field
						Object propertyValue = property.get(this);
						// Null values are stored too, so saved files keep every declared key even
						// when it is unset.
						propertyMap.put(fieldKey, propertyValue);
					}
				}
				catch (Exception ex)
				{
					AppLog.logFrom("ERROR applying properties from model[" + this.getClass() + "], invalid property key[" + fieldKey + "]: " + ex, AppLog.LogLevel.ERROR, this);
				}
			}
		}

		return propertyMap;
	}

	@Override
	public int describeContents()
	{
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	public void readFromParcel(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}

	@Override
	public String toString()
	{
		// Produces output like "[com.cybemex.littlelunch.models.ProjectModel@12345] [author :
		// null]", using the identity hash rather than hashCode().
		StringBuffer propStringBuffer = new StringBuffer();
		propStringBuffer.append("[");
		propStringBuffer.append(this.getClass().getName());
		propStringBuffer.append("@");
		propStringBuffer.append(System.identityHashCode(this));
		propStringBuffer.append("]");

		if (modelProperties != null && modelProperties.length > 0)
		{
			for (String prop : modelProperties)
			{
				try
				{
					propStringBuffer.append(" [");
					propStringBuffer.append(prop);
					propStringBuffer.append(" : ");

					// try to get the field for the specified property
					Field property = this.getClass().getDeclaredField(prop);
					if (property != null)
					{
						// pull the value for the field
						Object value = property.get(this);
						propStringBuffer.append(value);
						propStringBuffer.append("]");
					}
				}
				catch (Exception ex)
				{
					AppLog.logFrom("ERROR retrieving model value: " + ex, AppLog.LogLevel.ERROR, this);
				}
			}
		}
		else
		{
			propStringBuffer.append(" [<empty>]");
		}

		return propStringBuffer.toString();
	}

	// --------------------
	// Parcelable implementation
	// --------------------

	public static final Parcelable.Creator<BaseModel> CREATOR = new Parcelable.Creator<BaseModel>()
	{
		@Override
		public BaseModel createFromParcel(Parcel in)
		{
			return new BaseModel(in);
		}

		@Override
		public BaseModel[] newArray(int size)
		{
			return new BaseModel[size];
		}
	};
}
