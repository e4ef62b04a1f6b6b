<tileset version="1.10" name="tiles" tilewidth="48" tileheight="48" tilecount="400" columns="20">
<image source="tiles.png" width="960" height="960"/>
</tileset>
